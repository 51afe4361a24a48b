/*
 * Checks every name against every session concurrently, one async job per pair in the caller's
 * scope.
 */
package app.chat2

import app.session.ActiveChatSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class LaunchNameChecks(
    private val sessions: List<ActiveChatSession>,
    private val names: Set<String>,
) {

    suspend fun checkAll(scope: CoroutineScope): List<Result<Boolean>> {
        // Results are ordered by name, then by session: 2 names and 3 sessions give 6 results,
        // with the first three for the first name.
        val deferred =
            names
                .flatMap { name ->
                    sessions.map { session ->
                        scope.async {
                            SessionNameCheck(session, name).check()
                        }
                    }
                }
        // Each check wraps its errors in a Result, so one failing pair doesn't fail awaitAll.
        return deferred.awaitAll()
    }
}
