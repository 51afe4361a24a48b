/*
 * Loads each referenced session concurrently on its matching runtime and returns the ids that
 * loaded.
 */
package app.session

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

private suspend fun loadSessionIds(
    sessionRefs: List<RuntimeSessionRef>,
    runtimes: List<ActiveChatSession>,
): List<String> = coroutineScope {
    // Refs with no matching runtime id and loads that fail are dropped, and the surviving ids keep
    // the refs' order.
    sessionRefs.mapNotNull { ref ->
        runtimes.firstOrNull { it.runtimeId == ref.runtimeId }?.let { it to ref.session.id }
    }.map { (runtime, sessionId) ->
        async { runtime.loadSession(sessionId) }
    }.mapNotNull { it.await().getOrNull() }
}
