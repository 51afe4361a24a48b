/*
 * Reloads a session's messages, converts them to UI items and merges them into the shown list; a
 * failed fetch or a session switch leaves state alone.
 */
package app.chat

import app.chat.mapping.mergeMessages
import app.session.SessionRepository
import kotlinx.coroutines.flow.update

internal suspend fun MessageListUpdater(
    api: SessionRepository,
    sessionId: String,
    viewModel: ChatViewModel,
    hiddenIds: Set<String>,
    knownIds: LinkedHashSet<String>,
    pinnedIds: LinkedHashSet<String>
) {
    val fetched = runCatching { api.messages(sessionId) }.getOrNull() ?: return
    val items = fetched.mapNotNull { viewModel.toUiMessage(it) }
    viewModel.uiState.update { state ->
        if (state.sessionId != sessionId) return@update state
        val merged = mergeMessages(items, state.messages, hiddenIds, knownIds, pinnedIds)
        // An empty merge result keeps the current list rather than clearing it.
        if (merged.isNotEmpty()) state.copy(messages = merged) else state
    }
}
