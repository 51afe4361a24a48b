/*
 * Helpers the chat's question cards and loaders share.
 */
package app.compose.util

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.ui.graphics.vector.ImageVector
import com.dalvaro.andcode.core.api.QuestionPrompt

object ComposeUtils {
    /**
     * The answers a question's selection gives: trimmed, non-blank and distinct; only the offered
     * options unless the question takes a typed answer, and at most one unless it is multiple choice.
     */
    fun resolveQuestionAnswers(question: QuestionPrompt, selected: List<String>, multiple: Boolean): List<String> {
        val labels = question.options.mapTo(HashSet()) { it.label }
        val answers = selected.map { it.trim() }
            .filter { it.isNotEmpty() && (question.custom || it in labels) }
            .distinct()
        return if (multiple) answers else answers.take(1)
    }

    // The router settings card's first row icon (settings/RouterSettingsContent).
    @JvmStatic
    fun getSmartToyIcon(): ImageVector = Icons.Filled.SmartToy
}
