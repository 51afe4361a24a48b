/*
 * Confirms a delete or archive using a label chosen from the action, and reports whether the call
 * on dialogs ended in ActionPerformed.
 */
package app.chat2

import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import android.content.Context
import com.dalvaro.andcode.R

internal class ConfirmDeleteDialog(
    private val dialogs: SnackbarHostState,
    private val context: Context,
) {
    suspend operator fun invoke(action: SessionAction): Boolean {
        dialogs.currentSnackbarData?.dismiss()
        // Only DELETE uses the delete label; ARCHIVE uses the archive label.
        val labelRes = if (action == SessionAction.DELETE) {
            R.string.session_delete
        } else {
            R.string.session_archive
        }
        val title = context.getString(labelRes)
        val confirm = context.getString(R.string.ok)
        // The snackbar waits for an answer: its dismiss button (or another request's snackbar) declines, false.
        return dialogs.showSnackbar(title, confirm, withDismissAction = true) == SnackbarResult.ActionPerformed
    }
}
