/*
 * Lists the chat session's archived sessions and wraps each one as an ArchivedChat with the session's host
 * and authority. Any other exception during listing yields an empty list.
 */
package app.archive

import app.session.ActiveChatSession
import java.util.concurrent.CancellationException

class SessionLoader(
    private val chatSession: ActiveChatSession,
) {
    suspend operator fun invoke(): List<ArchivedChat> = try {
        chatSession.listArchivedSessions(null).map {
            ArchivedChat(
                runtimeId = chatSession.id,
                agent = chatSession.agent,
                session = it,
            )
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so it keeps propagating rather than being turned into an empty
        // list.
        throw e
    } catch (e: Exception) {
        emptyList()
    }
}
