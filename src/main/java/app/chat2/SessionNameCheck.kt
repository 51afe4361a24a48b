/*
 * Asks one active session whether the name exists, catching any thrown error in the Result.
 */
package app.chat2

import app.session.ActiveChatSession
class SessionNameCheck(
    private val session: ActiveChatSession,
    private val name: String,
) {

    suspend fun check(): Result<Boolean> = runCatching {
        session.hasSession(name)
    }
}
