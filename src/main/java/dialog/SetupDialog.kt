/* The chat scaffold's setup dialog: AppSupport.SetupStatusScreen, called the lowered way (composer last). */
package dialog

import androidx.compose.runtime.Composer
import app.compose.composeCall
import app.shared.AppSupport
import setup.SetupState

object SetupDialogKt {
    @Suppress("UNUSED_PARAMETER")
    fun SetupDialog(
        state: SetupState, onOpenAccessibility: () -> Any?, onOpenNotificationAccess: () -> Any?, onOpenAdb: () -> Any?,
        onDismiss: () -> Any?, composer: Composer, changed: Int,
    ) {
        // The caller's changed bits are not passed on: composeCall gets 0 instead, which is why
        // the parameter is marked unused.
        composeCall(composer, 0) {
            // Each callback goes into a new lambda that calls it and drops whatever it returns.
            AppSupport.SetupStatusScreen(state, { onOpenAccessibility() }, { onOpenNotificationAccess() }, { onOpenAdb() }, { onDismiss() })
        }
    }
}
