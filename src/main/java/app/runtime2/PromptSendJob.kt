/*
 * Generates a title for a prompt on the IO dispatcher, then stores it for the session. A null
 * title leaves the stored title untouched.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.PromptRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class PromptSendJob(
    private val owner: AntigravityProvider,
    private val sessionId: String,
    private val request: PromptRequest,
) {
    suspend fun execute() {
        val title =
            withContext(Dispatchers.IO) {
                generateSessionTitle(owner, request)
            }
        if (title != null) {
            owner.store.renameSession(sessionId, title)
        }
    }
}

/** Titles the chat [sessionId] from its first prompt (AntigravityProvider.sendPrompt starts it). */
internal suspend fun AntigravityProvider.promptSendJob(sessionId: String, request: PromptRequest) =
    PromptSendJob(this, sessionId, request).execute()
