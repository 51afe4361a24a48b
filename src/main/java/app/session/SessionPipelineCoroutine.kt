/*
 * Handles one session ref of a concurrent search. It loads the texts under the semaphore and
 * matches on the repository dispatcher. Then, under the lock, it counts the ref, adds any hit,
 * sorts all hits again and sends a progress snapshot. The lock guards the shared counter and hit
 * list.
 */
package app.session

import app.session.ActiveChatSession
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

class SessionPipelineCoroutine(
    private val semaphore: Semaphore,
    private val repository: MessageCache,
    private val lock: Mutex,
    private val ref: RuntimeSessionRef,
    private val sessionsByRuntime: Map<String, ActiveChatSession>,
    private val query: String,
    private val processed: Ref.IntRef,
    private val hits: MutableList<MessageSearchHit>,
    private val producer: ProducerScope<MessageSearchProgress>,
    private val refs: List<RuntimeSessionRef>
) {
    suspend fun run() {
        // The semaphore limits only the loading of texts. Matching runs outside it.
        val texts = semaphore.withPermit {
            repository.loadMessages(ref, sessionsByRuntime[ref.runtimeId])
        }
        val hit = withContext(repository.matchDispatcher) {
            SessionSearchCoroutine(ref, texts, query).run()
        }
        // Counting, adding and sending happen under one lock, so each snapshot has a higher count
        // and includes every earlier hit. A full channel blocks the other workers here.
        lock.withLock {
            processed.element++
            if (hit != null) {
                hits.add(hit)
            }
            // sortedWith returns a new list, so the snapshot that is sent is not the shared hits
            // list.
            val sorted = withContext(repository.matchDispatcher) {
                SessionIndexCoroutine(hits, refs).run()
            }
            // The total is refs.size, and refs also sets the tie-break order.
            producer.send(MessageSearchProgress(sorted, processed.element, refs.size))
        }
    }
}
