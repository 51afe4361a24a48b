/*
 * Resolves the session's directory, records it as the reply directory, and falls back to the
 * state's session directory or workspace path. It then polls pending questions, keeps only this
 * session's requests and appends unseen ones to the UI state.
 */
package app.chat

import app.session.SessionRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

internal suspend inline fun QuestionPoller(
    viewModel: ChatViewModel,
    sessionId: String,
    api: SessionRepository
) {
    val resolvedDirectory = runCatching { api.session(sessionId).directory }
        .getOrNull()
        ?.takeIf(String::isNotBlank)
    if (resolvedDirectory != null && viewModel.uiState.value.sessionId == sessionId) {
        viewModel.uiState.update { state ->
            state.copy(
                replyDirectory = resolvedDirectory
            )
        }
    }
    val directory = resolvedDirectory
        ?: viewModel.uiState.value.sessionDirectory
        ?: viewModel.uiState.value.selectedWorkspacePath

    // Up to three attempts, waiting between failed ones; stops once the session changes.
    val questions = run {
        repeat(3) { attempt ->
            if (viewModel.uiState.value.sessionId != sessionId) return
            runCatching { api.pendingQuestions(directory) }.getOrNull()?.let { return@run it }
            // Waits only after the first two failures, so at most 6 seconds in total.
            if (attempt < 2) delay(3_000)
        }
        // All three attempts failed, so the poller returns without touching state.
        return
    }.filter { it.sessionId == sessionId }
    if (questions.isEmpty()) return
    viewModel.uiState.update { state ->
        if (state.sessionId != sessionId) return@update state
        val existing = state.pendingQuestions
        val existingIds = existing.map { it.request.id }.toSet()
        // Requests already shown or listed in seenPartIds are dropped; each new one starts with an
        // empty selection list for each of its questions.
        val newQuestions = questions
            .filter { it.id !in existingIds && it.id !in viewModel.seenPartIds }
            .map { request ->
                PendingQuestionUi(
                    request = request,
                    selectedAnswers = request.questions.map { emptyList() },
                    false,
                    null
                )
            }
        state.copy(pendingQuestions = existing + newQuestions)
    }
}
