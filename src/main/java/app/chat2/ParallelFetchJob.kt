/*
 * Runs OpenSessionAction for every name against every session at once and suspends until all of
 * them complete.
 */
package app.chat2

import app.session.ActiveChatSession
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal class ParallelFetchJob(
    private val names: Set<String>,
    private val sources: List<ActiveChatSession>
) {
    suspend fun run() = coroutineScope {
        // One deferred per name and session pair, so 2 names and 3 sessions give 6; inside
        // coroutineScope, one failure cancels the rest.
        names.flatMap { name ->
            sources.map { session ->
                async { SessionNameCheck(session, name).check() }
            }
        }.awaitAll()
    }
}
