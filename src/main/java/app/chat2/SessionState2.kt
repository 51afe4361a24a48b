/*
 * The scope block SelectionSyncer runs before it clears the paths' state: every path checked
 * against every session at once (ParallelFetchJob), suspending until all checks are done. The third
 * argument is the continuation slot of the lowered block; it is unused.
 */
package app.chat2

import app.session.ActiveChatSession
import kotlinx.coroutines.CoroutineScope

internal class SessionState2(
    private val paths: Set<String>,
    private val sessions: List<ActiveChatSession>,
    @Suppress("UNUSED_PARAMETER") continuation: Any?,
) : suspend (CoroutineScope) -> List<Result<Boolean>> {
    override suspend fun invoke(scope: CoroutineScope): List<Result<Boolean>> = ParallelFetchJob(paths, sessions).run()
}
