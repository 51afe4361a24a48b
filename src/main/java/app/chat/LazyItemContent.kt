/*
 * Renders one chat list row inside a LazyItemScope, showing either the retry card for the state's
 * retry value or the agent status view built from the state's messages.
 */
package app.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.actions.showAgentStatus
import app.runtime2.RetryCard

/**
 * Item content for the chat LazyColumn. [kind] picks what is shown: 1 shows the retry card, every other kind shows
 * the messages of [state].
 */
class LazyItemContent(
    val state: ChatUiState,
    val kind: Int,
) {
  @Composable
  operator fun LazyItemScope.invoke() = when (kind) {
      0 -> { showAgentStatus(state.messages, null) }
      1 -> { RetryCard(state.retry) }
      else -> { showAgentStatus(state.messages, null) }
  }
}
