/*
 * Runs one sync of the given chat session through SessionManager.
 */
package app.session

import app.session.ActiveChatSession
class SessionSyncCoroutine(
    private val repository: SessionManager,
    private val session: ActiveChatSession
) {
    suspend fun run() {
        repository.loadSession(session)
    }
}
