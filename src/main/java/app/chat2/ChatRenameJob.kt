/*
 * Renames one chat by trying the registered sessions one after another, optionally narrowed to a
 * single project key. The first success refreshes the chat repository; if no session succeeds, a
 * failure snackbar is shown.
 */
package app.chat2

import android.content.Context
import android.util.Log
import androidx.compose.material3.SnackbarHostState
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.R
import kotlinx.coroutines.CancellationException

class ChatRenameJob(
    private val app: AndCodeApplication,
    private val titleFrom: String?,
    private val dialogs: SnackbarHostState,
    private val context: Context,
    private val chatId: String,
    private val titleTo: String,
) {

    suspend fun rename() {
        // Sessions of the given project when one is set, else all active sessions;
        // the first one that renames successfully ends the job.
        val targetId = titleFrom
        val source =
            app.runtimeRegistry().runtimes
                .value
                .let { sessions -> if (targetId != null) sessions.filter { it.id == targetId } else sessions }

        var renamed = false
        for (chat in source) {
            try {
                chat.renameSession(chatId, titleTo)
                renamed = true
                break
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // A failing session is logged and the loop moves on to the next candidate.
                Log.w("AndCodeApp", "Failed to rename a chat", error)
            }
        }

        // The repository is refreshed only after a rename went through.
        if (renamed) {
            app.sessionManager.refreshSessionList()
            return
        }
        // Reached when every attempt threw or no session matched the filter, including an empty
        // registry.
        dialogs.showSnackbar(context.getString(R.string.main_screen_rename_failed))
    }
}
