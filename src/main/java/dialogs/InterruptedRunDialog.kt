/*
 * Tells the user that chat runs were cut off when the app's previous process ended, and why.
 * MainScreenContent calls it from lowered code with the composer in hand.
 */
package dialogs

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import app.chat.ExitReason
import app.chat.InterruptedRunNotice
import app.compose.composeCall
import com.dalvaro.andcode.R

object InterruptedRunDialog {
    /**
     * Builds one alert dialog from run. Both a dismiss request and the OK button call onDismiss,
     * so clearing the notice is left to the caller.
     */
    fun show(run: InterruptedRunNotice, onDismiss: () -> Unit, composer: Composer, changed: Int) {
        composeCall(composer, changed) {
            AlertDialog(
                onDismissRequest = onDismiss,
                title = { Text(stringResource(R.string.interrupted_run_title)) },
                text = {
                    Column {
                        // The reason line shows only when run.reason is set; with a null reason
                        // the dialog shows just the session count.
                        run.reason?.let { Text(stringResource(reasonText(it))) }
                        // The session count both picks the plural form and fills the string's
                        // argument, so two sessions picks the form for 2 and shows 2.
                        Text(pluralStringResource(R.plurals.interrupted_run_sessions, run.sessionIds.size, run.sessionIds.size))
                    }
                },
                confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(android.R.string.ok)) } },
            )
        }
    }

    /**
     * Maps each ExitReason case to its own string. The when has no else branch, so a new enum case
     * won't compile until it gets a string here.
     */
    private fun reasonText(reason: ExitReason): Int = when (reason) {
        ExitReason.CRASH -> R.string.interrupted_run_crash
        ExitReason.LOW_MEMORY -> R.string.interrupted_run_low_memory
        ExitReason.USER_STOPPED -> R.string.interrupted_run_user_stopped
        ExitReason.KILLED_BY_SYSTEM -> R.string.interrupted_run_killed
        ExitReason.NOT_RESPONDING -> R.string.interrupted_run_not_responding
        ExitReason.OTHER -> R.string.interrupted_run_other
    }
}
