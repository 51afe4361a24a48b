/*
 * Loads all messages of one session and returns the session paired with a Result that holds any
 * thrown failure.
 */
package app.session

import app.session.ActiveChatSession
class SessionLoadCoroutine(
    private val session: ActiveChatSession
) {
    suspend fun run() = session to runCatching {
        session.loadMessages(null)
    }
}
