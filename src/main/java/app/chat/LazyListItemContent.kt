package app.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.actions.ItemCallback
import app.actions.ToolCallCallback
import app.ui.MessageStatePartView
import app.ui.ReasoningPartView
import app.ui.ToolCallPartView

class LazyListItemContent(
    val parts: List<ChatPart>,
    val expanded: Boolean,
    val onPartClick: (Any?) -> Unit,
    val onToolOpen: () -> Unit,
    val onToolSelect: (Any?) -> Unit,
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // index must lie within parts, or the lookup throws.
        when (val x = parts[index]) {
            is Reasoning -> ReasoningPartView(x, expanded)
            is ToolCall -> {
                // A tool call with its own UI gets a card; otherwise the plain row is shown.
                x.ui?.let { ui ->
                    val onClick = remember(onToolOpen, onToolSelect, ui) {
                        ToolCallCallback(onToolOpen, onToolSelect, ui, 2)
                    }
                    ToolDetailCard(ui, onClick, null)
                } ?: ToolCallPartView(x)
            }
            is MessageState -> {
                // Keyed on both the callback and the part, so each row keeps its own handler bound
                // to its own part.
                val onClick = remember(onPartClick, x) { ItemCallback(onPartClick, 3, x) }
                MessageStatePartView(x, onClick)
            }
            is StreamingTextPart -> Unit
            is TodoPart -> Unit
            is PartContent -> Unit
        }
    }
}
