/*
 * Runs a one-shot load of a session's stored messages and merges them into the view model's UI
 * state. Queued prompts that have already been answered are pruned. The queue is then advanced, or
 * on failure the loading flag is cleared and an error is recorded. It reads and writes the shared
 * queuedPrompts and uiState flows, so the order of these updates matters.
 */
package app.chat

import app.compose.util.mergeMessages
import app.session.SessionRepository
import app.runtime2.describeError
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

/**
 * Loads the messages of [sessionId] into the UI state, drops queued prompts that were already answered and, unless
 * [suppressQueue] is set, sends the next queued prompt once the session is connected and idle.
 */
class SessionLoader(
  val repository: SessionRepository,
  val sessionId: String,
  val viewModel: ChatViewModel,
  val suppressQueue: Boolean,
  val excludeIds: Set<String>,
) {
  suspend operator fun CoroutineScope.invoke() {
    // Any exception thrown by the repository call, other than cancellation, lands in onFailure
    // rather than propagating to the caller.
    runCatching { repository.getMessages(sessionId) }
      .onSuccess { uiMessages ->
        if (viewModel.uiState.value.sessionId == sessionId) {
          // Scanning newest first picks the model of the latest message that has one; null keeps
          // the current selection.
          val selectedModel = uiMessages
            .asReversed()
            .firstNotNullOfOrNull { it.info.model }
          val loadedMessages = uiMessages.mapNotNull(viewModel::toUiMessage)
          val assistantCount = loadedMessages.count { it.isAssistant }
          viewModel.queuedPrompts.update { queued ->
            queued.filterNot {
              // A prompt is dropped once more answers exist than it still waits for: with 5
              // assistant messages, generation 2 and 2 pending, 5 - 2 = 3 > 2 removes it.
              it.sessionId == sessionId && assistantCount - it.assistantGeneration > it.pendingGenerations
            }
          }
          val queuedIds = viewModel.queuedPrompts.value
            .filter { it.sessionId == sessionId }
            .mapTo(LinkedHashSet()) { it.message.id }
          // Queued messages are kept out of the merge and appended afterwards, so they always stay
          // after the loaded history.
          viewModel.uiState.update { s ->
            val queuedMessages = s.messages.filter { p -> p.id in queuedIds }
            s.copy(messages = mergeMessages(
              loadedMessages,
              s.messages.filterNot { p -> p.id in queuedIds },
              excludeIds = excludeIds,
            ).plus(queuedMessages),
              isLoading = false,
              selectedProviderId = selectedModel?.providerId ?: s.selectedProviderId,
              selectedModelId = selectedModel?.modelId ?: s.selectedModelId)
          }
          viewModel.applyDefaultModel()
          viewModel.loadSessionDetails(sessionId)
          // The state is read again here, after the update above, to check it before sending the
          // next prompt.
          if (viewModel.uiState.value.sessionId == sessionId && !suppressQueue &&
            viewModel.uiState.value.isConnected && !viewModel.uiState.value.isRunning) {
            viewModel.clearCompletedDrafts()
            viewModel.sendNextQueued()
          }
        }
      }
      .onFailure { error ->
        if (error is CancellationException) throw error
        viewModel.uiState.update {
          it.copy(isLoading = false, error = describeError("OpenCode operation failed", error))
        }
      }
  }
}
