/*
 * Fetches a conversation's messages, but only once the runtime is ready.
 */
package app.runtime2

import kotlinx.coroutines.CoroutineScope
import app.runtime.RuntimeReadyEvent
internal class FetchMessagesAction(
    private val repository: ChatRepository,
    private val conversationId: String,
) {
    suspend operator fun invoke(scope: CoroutineScope): List<*>? {
        // While the store is in any state other than RuntimeReadyEvent, this returns null and does
        // not call the source.
        if (repository.store.currentState() !is RuntimeReadyEvent) {
            return null
        }
        return repository.source.fetchMessages(conversationId)
    }
}
