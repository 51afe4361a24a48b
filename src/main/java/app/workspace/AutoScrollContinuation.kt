/*
 * Scrolls the terminal list to its newest line when auto-scroll is on and nothing is busy.
 */
package app.workspace

import androidx.compose.foundation.lazy.LazyListState

suspend fun scrollToLatest(
    autoScroll: Boolean,
    isBusy: Boolean,
    chatHistory: TerminalUiState,
    listState: LazyListState,
) {
    // An empty history is skipped because its lastIndex would be -1.
    if (autoScroll && !isBusy && chatHistory.lines.isNotEmpty()) {
        listState.animateScrollToItem(chatHistory.lines.lastIndex)
    }
}
