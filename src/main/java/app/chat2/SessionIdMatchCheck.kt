/*
 * Returns true only when no listed session carries the stored id, so an empty list also passes.
 */
package app.chat2

import app.session.RuntimeSessionRef

internal class SessionIdMatchCheck(
    private val sessionId: String,
) {
    operator fun invoke(
        sessions: List<RuntimeSessionRef>,
    ): Boolean {
        return sessions.none { it.session.id == sessionId }
    }
}
