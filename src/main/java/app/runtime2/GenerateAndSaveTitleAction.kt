/*
 * Generates a title on the IO dispatcher and applies it to a session, but only while that session
 * still has a placeholder title. If no title is produced, the method returns without touching the
 * store. The title check reads the session entry under store.lock.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.PromptRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GenerateAndSaveTitleAction(
    private val store: ClaudeCodeProvider,
    private val sessionId: String,
    private val request: PromptRequest,
    private val fallbackTitle: String,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val title = withContext(Dispatchers.IO) {
            GenerateTitleAction(
                settings = store,
                request = request,
            )(this)
        } ?: return
        // Rename only while the session still has a default or empty title.
        val shouldRename = synchronized(store.lock) {
            val entry = store.sessions[sessionId]
            // A title of "Claude Code", the given fallbackTitle, or blank text counts as a
            // placeholder. A missing entry means no rename.
            entry != null && (entry.session.title == "Claude Code" ||
                entry.session.title == fallbackTitle ||
                entry.session.title.isBlank())
        }
        if (shouldRename) {
            store.renameSession(sessionId, title)
        }
    }
}
