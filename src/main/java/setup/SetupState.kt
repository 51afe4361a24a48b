/*
 * The chat scaffold's setup dialog (app/chat2/ChatScreenContent): what the device grants the app (accessibility,
 * notification access) and whether the local runtime service runs, read when the dialog opens and again while it
 * shows.
 */
package setup

import android.content.Context
import android.provider.Settings
import androidx.compose.runtime.MutableState
import androidx.core.app.NotificationManagerCompat
import app.permissions.PermissionStatus
import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import service.RunningServiceState

typealias SetupState = PermissionStatus

/** The setup state now: the app among the enabled accessibility services and notification listeners, and [serviceRunning]. */
fun readSetupState(context: Context, serviceRunning: Boolean): SetupState {
    val enabledServices = Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES).orEmpty()
    return SetupState(
        accessibility = enabledServices.split(':').any { it.substringBefore('/') == context.packageName },
        notificationAccess = context.packageName in NotificationManagerCompat.getEnabledListenerPackages(context),
        adb = serviceRunning,
    )
}

/** The dialog's effect: [setupState] follows the runtime service's status while the dialog shows. */
class SetupRefreshAction(
    val app: AndCodeApplication?,
    val context: Context,
    val setupState: MutableState<Any?>,
    val completion: Any?,
) : (Any?, Any?) -> Any? {
    override fun invoke(scope: Any?, continuation: Any?): Any? {
        val status = app?.serviceMonitor?.status ?: return Unit
        (scope as CoroutineScope).launch {
            status.collect { setupState.value = readSetupState(context, it is RunningServiceState) }
        }
        return Unit
    }
}
