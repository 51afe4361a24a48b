/*
 * Removes every trace of one session from the owner's store and returns whether a session record
 * existed. It flags the id, starts an asynchronous clear that is not awaited, drops the record,
 * and completes the session's pending requests. It then purges cached parts and stored messages
 * under their locks, deletes the session's attachment and prompt folders, and saves both stores
 * last.
 */
package app.runtime2

import app.inbox.AgentScreens
import app.session.ChatFilterFunction
import kotlinx.coroutines.launch
import java.io.File
import kotlinx.coroutines.Job

class SessionCleanup(val owner: AntigravityProvider, val sessionId: String) {
    suspend fun run(): Boolean {

        val store = owner.store
        store.sessionIds.add(sessionId)
        store.scope.launch(block = ClearSessionImpl(store, sessionId, null))
        val removed = store.sessionRecords.remove(sessionId) != null
        val collection = store.pendingRequests.values
        val iterable = collection
        // The matching requests are copied first, so completing them does not happen while
        // pendingRequests.values is being iterated.
        val pending = iterable.filterTo(ArrayList())
            { it.first == sessionId   }
        for (entry in pending) { (entry.second as Job).c(null) }
        synchronized(store.lock) {
            val collection1 = store.partCache.values
            val filter = ChatFilterFunction(sessionId, 13)
            collection1.removeIf(PredicateAdapter(0, filter))
        }
        val messageStore = store.messageStore
        synchronized(messageStore) {
            // The dirty flag is set only if messages were actually removed.
            if (messageStore.sessions.remove(sessionId) != null) {
                messageStore.dirty = true
            }
        }

        // The sanitized id is used in the folder names, so the paths match the ones built from the
        // same sanitizer.
        val s = AgentScreens.sanitizeSessionId(sessionId)
        RuntimeRequest.deleteTree(File(store.dataDir, "workspace/.andcode-attachments/$s"))
        RuntimeRequest.deleteTree(File(store.dataDir, "workspace/.andcode-prompts/$s"))

        store.saveRecords()
        store.messageStore.save()
        return removed
    }
}
