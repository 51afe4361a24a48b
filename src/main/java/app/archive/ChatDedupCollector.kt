/*
 * Gathers archived chats from every active session concurrently in the caller's scope, flattens
 * them, drops repeated runtime/session keys, then sorts with SessionByTimeComparator.
 */
package app.archive

import app.session.ActiveChatSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class ChatDedupCollector(private val chats: List<ActiveChatSession>) {
    /**
     * The first duplicate in chats order wins, because awaitAll keeps input order.
     */
    suspend operator fun invoke(scope: CoroutineScope): List<ArchivedChat> = chats
        .map { session -> scope.async { SessionLoader(session)() } }
        .awaitAll()
        .flatten()
        .distinctBy { it.key() }
        .sortedWith(SessionByTimeComparator())
}
