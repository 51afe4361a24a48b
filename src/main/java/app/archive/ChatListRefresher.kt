/*
 * Reloads sessions from the view model's repository and deduplicates them through
 * ChatDedupCollector inside a coroutine scope. It then stores the resulting chats in the state
 * flow and clears loading.
 */
package app.archive

import app.session.ActiveChatSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update

class ChatListRefresher(
    private val viewModel: SessionViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        val sessions = viewModel.repository.invoke() as List<ActiveChatSession>
        val chats = coroutineScope {
            ChatDedupCollector(sessions)(this)
        }
        viewModel.stateFlow.update { it.copy(chats = chats, loading = false) }
    }
}
