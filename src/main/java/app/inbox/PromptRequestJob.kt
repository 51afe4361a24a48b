/*
 * Sends a prompt for the active reply session, marking the request pending first and failed if
 * sending throws.
 */
package app.inbox

import app.session.SessionRepository
import java.util.concurrent.CancellationException

internal suspend fun SessionRepository.promptRequestJob(
    activeRequest: ReplyPrompt,
    prompt: String,
    store: ChatViewModel,
) {
    val request = buildPromptRequest(activeRequest.sessionId, prompt)
    store.requests.markPending(activeRequest.sessionId)
    try {
        sendPrompt(activeRequest.sessionId, request)
    } catch (e: Exception) {
        // Cancellation is rethrown without marking failure; other errors mark the request failed
        // and are still rethrown.
        if (e is CancellationException) throw e
        store.requests.setFailed(activeRequest.sessionId, true)
        throw e
    }
}
