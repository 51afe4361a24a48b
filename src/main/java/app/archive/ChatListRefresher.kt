/*
 * Reloads sessions from the view model's repository and deduplicates them through
 * ChatDedupCollector inside a coroutine scope. It then stores the resulting chats in the state
 * flow and clears loading.
 */
package app.archive

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update

class ChatListRefresher(
    private val viewModel: SessionViewModel,
) {
    suspend operator fun invoke() {
        val sessions = viewModel.repository.invoke()
        val chats = coroutineScope {
            ChatDedupCollector(sessions)
        }
        viewModel.stateFlow.update { it.copy(chats = chats, loading = false) }
    }
}
