/*
 * The card of an open question the agent asks in the chat, in its plainest form: each question
 * with its options (a tap picks one), then submit, skip and dismiss.
 */
package app.question

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.chat.PendingQuestionUi
import com.dalvaro.andcode.R

/**
 * The card keeps no state of its own: the selection, completeness, submitting flag and error all
 * come from question, and each tap goes out through a callback with the question it came from.
 */
@Composable
internal fun QuestionCard(
    question: PendingQuestionUi,
    onAnswer: (PendingQuestionUi, Int, String) -> Unit,
    onSubmit: (PendingQuestionUi) -> Unit,
    onSkip: (PendingQuestionUi) -> Unit,
    onDismiss: (PendingQuestionUi) -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(8.dp).testTag("chat-question")) {
        question.request.questions.forEachIndexed { index, prompt ->
            prompt.header?.let { Text(it, style = MaterialTheme.typography.labelMedium) }
            Text(prompt.question, style = MaterialTheme.typography.bodyMedium)
            // Answers are kept per question index, so a question with no entry yet shows none of
            // its options as chosen.
            val selected = question.selectedAnswers.getOrElse(index) { emptyList() }
            prompt.options.forEach { option ->
                TextButton(onClick = { onAnswer(question, index, option.label) }, enabled = !question.isSubmitting) {
                    // A chosen option gets a check mark; options match by label, so two options
                    // with the same label show as chosen together.
                    Text(if (option.label in selected) "✓ ${option.label}" else option.label)
                }
            }
        }
        // The last submission error, if there is one, shows above the buttons.
        question.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Row {
            // Submit waits for question.isComplete and for no submission in flight; skip is
            // blocked only while submitting, and dismiss stays enabled throughout.
            TextButton(onClick = { onSubmit(question) }, enabled = question.isComplete && !question.isSubmitting) {
                Text(stringResource(R.string.question_submit))
            }
            TextButton(onClick = { onSkip(question) }, enabled = !question.isSubmitting) { Text(stringResource(R.string.question_skip)) }
            TextButton(onClick = { onDismiss(question) }) { Text(stringResource(R.string.chat_error_dismiss)) }
        }
    }
}
