/*
 * Repeatedly reloads one chat's messages from the session repository and merges them into the view
 * model's UI state. It does this only while that chat is the active session and the state is
 * marked running. Each round checks both conditions before and after a 3-second wait, so a chat
 * that is switched away from or stopped during the delay ends the loop without another fetch. When
 * isAssistantTurnPending returns true, it sets the shared flag and clears isRunning and
 * isAwaitingReply. The next isRunning check then ends the loop, unless something sets it again.
 */
package app.chat

import app.compose.util.ComposeUtils
import app.session.SessionRepository
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

class MessagePollingCoroutine(
    private val viewModel: ChatViewModel,
    private val chatId: String,
    private val fetchMessages: SessionRepository,
    private val knownIds: Set<String>,
    private val changedFlag: Ref.BooleanRef,
) {
    // Polls the session every 3 s while it is the active one and still running.
    suspend fun invoke(scope: CoroutineScope) {
        while (true) {
            if (!SessionSyncAction.isActiveSession(viewModel, chatId)) {
                return
            }
            if (!viewModel.uiState.value.isRunning) {
                return
            }
            delay(3000)
            if (!SessionSyncAction.isActiveSession(viewModel, chatId)) {
                return
            }
            if (!viewModel.uiState.value.isRunning) {
                return
            }
            // The snapshot is taken before the fetch, so pending messages added while the request
            // runs are not in this set.
            val seenIds = viewModel.pendingMessages.keys.toSet()
            // A failed fetch is ignored and retried on the next round.
            runCatching { fetchMessages.loadMessages(chatId) }.onSuccess { raw ->
                if (SessionSyncAction.isActiveSession(viewModel, chatId)) {
                    val newMessages = raw.mapNotNull(viewModel::toUiMessage)
                    val merged = ComposeUtils.mergeChatHistory(
                        newMessages,
                        viewModel.uiState.value.messages,
                        seenIds,
                        viewModel.getQueuedMessageIds(chatId),
                        viewModel.collectRequestIds(chatId),
                        4,
                    )
                    // An empty merge never clears the shown list, and an unchanged list skips the
                    // state write.
                    if (merged.isNotEmpty() && merged != viewModel.uiState.value.messages) {
                        viewModel.uiState.update { it.copy(messages = merged) }
                    }
                    if (ChatViewModel.isAssistantTurnPending(viewModel, raw, knownIds)) {
                        changedFlag.element = true
                        viewModel.uiState.update { it.copy(isRunning = false, isAwaitingReply = false) }
                    }
                }
            }
        }
    }
}
