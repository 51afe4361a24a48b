/*
 * Fetches a session's messages and replaces the store's list for that session id. If the fetch
 * fails, nothing is reported and the store is left unchanged.
 */
package app.chat

import app.session.SessionRepository
internal class SessionMessagesLoader(
    private val repository: SessionRepository,
    private val sessionId: String,
    private val store: ChatViewModel,
) {
    suspend fun load() {
        runCatching { repository.getMessages(sessionId) }
            .onSuccess { messages -> store.replaceMessages(sessionId, messages) }
    }
}
