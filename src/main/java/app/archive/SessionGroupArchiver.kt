/*
 * Splits chats by runtimeId, archives each group concurrently in the given scope with a
 * SessionArchiveWorker, then joins the results in first-seen group order.
 */
package app.archive

import app.session.ActiveChatSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class SessionGroupArchiver(
    private val chats: List<ArchivedChat>,
    private val allSessions: List<ActiveChatSession>,
    private val operation: suspend (ActiveChatSession, ArchivedChat) -> Boolean,
) {
    /**
     * Only whole groups run in parallel; chats inside one group stay sequential.
     */
    suspend operator fun invoke(scope: CoroutineScope): List<ArchiveResult> = chats
        .groupBy { it.runtimeId }
        .map { (sessionId, sessions) ->
            scope.async { SessionArchiveWorker(allSessions, sessions, sessionId, operation)() }
        }
        .awaitAll()
        .flatten()
}
