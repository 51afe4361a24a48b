/*
 * UI state for an open question request, with selections per question and submit status.
 */
package app.chat

import app.compose.util.ComposeUtils
import com.dalvaro.andcode.core.api.QuestionRequest

data class PendingQuestionUi(
  val request: QuestionRequest,
  val selectedAnswers: List<List<String>>,
  val isSubmitting: Boolean,
  val error: String?,
) {
  val id: String get() = request.id

  val isComplete: Boolean
    get() =
      request.questions.indices.all { index ->
        val question = request.questions[index]
        // Questions beyond the end of the selections list are treated as having no selection.
        val selected = selectedAnswers.getOrElse(index) { emptyList() }
        ComposeUtils.resolveQuestionAnswers(question, selected, question.multiple).isNotEmpty()
      }
}

/** A pending question card under the name its answer callbacks use (ItemSelectionHandler). */
typealias QuestionItem = PendingQuestionUi
