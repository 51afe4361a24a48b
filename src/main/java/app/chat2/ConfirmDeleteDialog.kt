/*
 * Confirms a delete or archive using a label chosen from the action, and reports whether the call
 * on dialogs ended in ActionPerformed.
 */
package app.chat2

import P.f5_2
import P.o5
import android.content.Context
import com.dalvaro.andcode.R

internal class ConfirmDeleteDialog(
    private val dialogs: f5_2,
    private val context: Context,
) {
    suspend operator fun invoke(action: SessionAction): Boolean {
        dialogs.b.value?.a()
        // Only DELETE uses the delete label; ARCHIVE uses the archive label.
        val labelRes = if (action == SessionAction.DELETE) {
            R.string.session_delete
        } else {
            R.string.session_archive
        }
        val title = context.getString(labelRes)
        val confirm = context.getString(R.string.ok)
        // Any other result from dialogs.b yields false.
        return dialogs.b(title, confirm) == o5.ActionPerformed
    }
}
