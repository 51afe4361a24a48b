package app.actions

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.chat.MessageItem
import app.chat.summarizeParts

/** What the agent is doing, read off the latest reply: its running tool call, else how many tools it used. */
@Composable
fun showAgentStatus(messages: List<MessageItem>, modifier: Modifier?) {
    val reply = messages.lastOrNull { !it.isUser } ?: return
    val summary = summarizeParts(reply.parts)
    val active = summary.activeTool
    val text = when {
        active != null -> listOfNotNull(active.title, active.subtitle).joinToString(": ")
        summary.toolCounts.isNotEmpty() -> summary.toolCounts.entries.joinToString { (kind, count) -> "${kind.name.lowercase()} $count" }
        else -> return
    }
    Text(text, (modifier ?: Modifier).fillMaxWidth().padding(8.dp), style = MaterialTheme.typography.bodySmall)
}
