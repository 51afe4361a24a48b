/*
 * Loads one chat's usage under a semaphore permit, then appends it and emits progress under a
 * mutex.
 */
package app.session

import app.session.ActiveChatSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit

/**
 * Loads one chat's usage while holding a semaphore permit, then appends it and publishes the progress under the mutex.
 */
internal suspend fun CoroutineScope.summarizeTurns(
    connection: Semaphore,
    lockFactory: Mutex,
    summarizer: SessionUsageLoader,
    ref: RuntimeSessionRef,
    current: ActiveChatSession?,
    parts: MutableList<ChatUsage>,
    turnCollector: FlowCollector<UsageProgress>,
    collectedList: List<RuntimeSessionRef>,
) {
    // The permit caps how many loads run at once, and loading outside the mutex lets those loads
    // run in parallel.
    val part = connection.withPermit {
        summarizer.loadUsage(ref, current)
    }
    lockFactory.withLock {
        parts += part
        // The lock keeps emits from overlapping, and toList snapshots the list; read counts chats
        // done, for example 3 of 10.
        turnCollector.emit(UsageProgress(parts.toList(), parts.size, collectedList.size))
    }
}
