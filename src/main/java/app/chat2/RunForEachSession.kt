/*
 * Runs the same archive or delete on every repository at once in the given scope, returning one
 * Result per repository in input order.
 */
package app.chat2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import app.session.SessionRepository
internal class RunForEachSession(
    private val sessions: List<SessionRepository>,
    private val mode: SessionAction,
    private val sessionId: String,
) {
    suspend operator fun invoke(scope: CoroutineScope): List<Result<Boolean>> {
        val deferred = sessions.map { scope.async { RunSessionAction(mode, it, sessionId)() } }
        // Because each task catches its own exceptions, one failure does not cancel the others; an
        // empty list yields an empty list.
        return deferred.awaitAll()
    }
}
