/*
 * Lists all sessions of one runtime and returns the runtime paired with a Result that holds any
 * thrown failure.
 */
package app.session

import app.session.ActiveChatSession
class SessionLoadCoroutine(
    private val session: ActiveChatSession
) {
    suspend fun run() = session to runCatching {
        session.listSessions(null)
    }
}
