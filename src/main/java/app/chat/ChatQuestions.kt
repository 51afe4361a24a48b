/*
 * The transcript's question cards (ChatListContent) over the chat view model: picking an option,
 * submitting the answers to the backend, skipping (the backend is told it was rejected) and
 * dismissing a card.
 */
package app.chat

import androidx.lifecycle.viewModelScope
import app.compose.util.ComposeUtils
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

private fun ChatViewModel.updateQuestion(id: String, transform: (PendingQuestionUi) -> PendingQuestionUi?) = uiState.update { state ->
    state.copy(pendingQuestions = state.pendingQuestions.mapNotNull { if (it.id == id) transform(it) else it })
}

/** A tap on an option: a single-choice question keeps only it, a multiple-choice one toggles it. */
internal fun ChatViewModel.answerQuestion(question: PendingQuestionUi, index: Int, label: String) = updateQuestion(question.id) { current ->
    val prompt = current.request.questions.getOrNull(index) ?: return@updateQuestion current
    val answers = current.selectedAnswers.toMutableList()
    while (answers.size <= index) answers.add(emptyList())
    val chosen = answers[index]
    answers[index] = when {
        !prompt.multiple -> listOf(label)
        label in chosen -> chosen - label
        else -> chosen + label
    }
    current.copy(selectedAnswers = answers, error = null)
}

/** Sends the picked answers; the card goes once the backend takes them, else it shows the failure. */
internal fun ChatViewModel.submitQuestion(question: PendingQuestionUi) {
    val backend = backend ?: return
    val answers = question.request.questions.mapIndexed { index, prompt ->
        ComposeUtils.resolveQuestionAnswers(prompt, question.selectedAnswers.getOrElse(index) { emptyList() }, prompt.multiple)
    }
    updateQuestion(question.id) { it.copy(isSubmitting = true, error = null) }
    viewModelScope.launch {
        val result = runCatching { backend.answerQuestion(question.id, answers, question.request.directory ?: uiState.value.replyDirectory) }
        updateQuestion(question.id) {
            if (result.getOrNull() == true) null
            else it.copy(isSubmitting = false, error = result.exceptionOrNull()?.message ?: "The answer was not accepted")
        }
    }
}

/** Tells the backend the question is rejected, then drops the card. */
internal fun ChatViewModel.skipQuestion(question: PendingQuestionUi) {
    val backend = backend ?: return
    updateQuestion(question.id) { it.copy(isSubmitting = true, error = null) }
    viewModelScope.launch {
        val result = runCatching { backend.rejectQuestion(question.id, "skipped") }
        updateQuestion(question.id) { if (result.isSuccess) null else it.copy(isSubmitting = false, error = result.exceptionOrNull()?.message) }
    }
}

/** Hides the card; the question stays open on the server. */
internal fun ChatViewModel.dismissQuestion(question: PendingQuestionUi) = updateQuestion(question.id) { null }
