/*
 * Fetches one session's messages from its chat runtime as a block for withContext, turning a null
 * reply into an empty list.
 */
package app.session

import app.session.ActiveChatSession
import com.dalvaro.andcode.core.api.OpenCodeMessage
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class FetchMessagesLambda(
    private val conversation: ActiveChatSession,
    private val overlay: RuntimeSessionRef,
) : suspend (CoroutineScope) -> List<OpenCodeMessage>? {
        override suspend operator fun invoke(scope: CoroutineScope): List<OpenCodeMessage>? = try {
            conversation.fetchMessages(overlay.session.id) ?: emptyList()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the calling coroutine still stops; any other failure
            // becomes null, which callers tell apart from an empty list.
            throw e
        } catch (_: Exception) {
            null
        }
}
