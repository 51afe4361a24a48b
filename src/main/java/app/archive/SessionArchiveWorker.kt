/*
 * Archives a batch of chats against the one active session whose id equals runtimeId, turning each
 * outcome into an ArchiveResult instead of letting it throw; chats run one after another in list
 * order.
 */
package app.archive

import app.session.ActiveChatSession
import kotlinx.coroutines.CancellationException

class SessionArchiveWorker(
    private val allSessions: List<ActiveChatSession>,
    private val sessions: List<ArchivedChat>,
    private val runtimeId: String,
    private val archiveOperation: suspend (ActiveChatSession, ArchivedChat) -> Boolean,
) {
    suspend operator fun invoke(): List<ArchiveResult> {
        // With no matching session, every chat becomes an ERROR result and the operation is never
        // called.
        val session = allSessions.find { it.id == runtimeId }
        return sessions.map { item ->
            if (session == null) {
                ArchiveResult(item, FailureKind.ERROR)
            } else {
                try {
                    if (archiveOperation(session, item)) {
                        ArchiveResult(item)
                    } else {
                        ArchiveResult(item, FailureKind.ERROR)
                    }
                } catch (cause: CancellationException) {
                    throw cause
                } catch (cause: UnsupportedOperationException) {
                    ArchiveResult(item, FailureKind.UNSUPPORTED, cause.message)
                } catch (cause: Exception) {
                    // A null or blank message is stored as null.
                    ArchiveResult(item, FailureKind.ERROR, cause.message?.takeUnless { it.isBlank() })
                }
            }
        }
    }
}
