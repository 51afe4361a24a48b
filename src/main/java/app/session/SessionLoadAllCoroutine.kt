/*
 * Loads all sessions at the same time in the caller's scope. It awaits them in input order, so
 * each result stays at the same position as its session.
 */
package app.session

import app.session.ActiveChatSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class SessionLoadAllCoroutine(
    private val sessions: List<ActiveChatSession>
) {
    suspend fun run(scope: CoroutineScope): List<Any> = sessions.map { session ->
        scope.async {
            SessionLoadCoroutine(session).run()
        }
    }.map { it.await() }
}
