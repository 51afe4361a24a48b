/*
 * A message's parts in the transcript (LazyListItemContent), in their plainest form: reasoning
 * (its first line until expanded), a tool call's row and a file edit.
 */
package app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.stringResource
import com.dalvaro.andcode.R
import app.chat.MessageState
import app.chat.Reasoning
import app.chat.ToolCall

@Composable
fun ReasoningPartView(part: Reasoning, expanded: Boolean) {
    // Expanded shows the whole reasoning. Collapsed shows only its first non-blank line, so "\n
    // \nPlanning\nmore" collapses to "Planning".
    val text = if (expanded) part.text else part.text.lineSequence().firstOrNull { it.isNotBlank() }.orEmpty()
    // Blank text, including reasoning that is only whitespace, draws nothing rather than an empty
    // row.
    if (text.isNotBlank()) Text(text, Modifier.fillMaxWidth().padding(horizontal = 8.dp), style = MaterialTheme.typography.bodySmall)
}

@Composable
fun ToolCallPartView(part: ToolCall) {
    // Title and subtitle join with ": " (a null one is skipped), then the state's name follows in
    // lower case. For example, title "Read", subtitle "a.kt" and state RUNNING give "Read: a.kt ·
    // running".
    Text(
        listOfNotNull(part.title, part.subtitle).joinToString(": ") + " · " + part.state.name.lowercase(),
        Modifier.fillMaxWidth().padding(horizontal = 8.dp),
        style = MaterialTheme.typography.bodySmall,
        maxLines = 2,
    )
}

@Composable
fun MessageStatePartView(part: MessageState, onClick: () -> Unit) {
    // The label is the same for every edit, and a tap anywhere on the full-width row calls
    // onClick.
    Text("✎ " + stringResource(R.string.edit_label), Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 8.dp), style = MaterialTheme.typography.bodySmall)
}
