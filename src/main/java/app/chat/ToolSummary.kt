/*
 * A turn's tool summary as its row (PartContent, FlowRowContent) shows it: the tool uses per
 * category, the reasoning steps beside them, whether a call still runs, and the icons and texts
 * the row draws.
 */
package app.chat

import app.chat.ui.ComposeUtils
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.Terminal
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/** The chat's spacing, under the name the tool row reads it by. */
typealias Dimens = app.theme.Dimens

/** The tool categories the summary counts (toToolKind's kinds). */
typealias IconCategory = ToolKind

/** [iconIds]: tool uses per category; [extraCount]: the reasoning steps; [isLive]: a call is still running. */
data class Size(val iconIds: Map<IconCategory, Int>, val extraCount: Int, val isLive: Boolean)

/** The summary of summarizeParts, as the tool row shows it. */
fun AccessibilityState.toSize(): Size = Size(toolCounts, reasoningCount, activeTool != null)

fun IconCategory.categoryIcon(): ImageVector = when (this) {
    ToolKind.COMMAND -> Icons.Filled.Terminal
    ToolKind.EDIT -> Icons.Filled.Edit
    ToolKind.READ -> Icons.Filled.Search
    ToolKind.SUBAGENT -> Icons.Filled.SmartToy
    ToolKind.OTHER -> Icons.Filled.MoreHoriz
}

object ChatIcons {
    fun liveIcon(): ImageVector = Icons.Filled.Sync
    fun otherIcon(): ImageVector = Icons.Filled.Psychology
}

object SummaryIcons {
    fun autoAwesomeIcon(): ImageVector = ComposeUtils.validAutoAwesomeIcon()
}

object ToolIcons {
    fun okIcon(): ImageVector = Icons.Filled.CheckCircle
}

/** An icon with the count beside it. */
@Composable
internal fun LabelledIcon(icon: ImageVector, count: Int, tint: Color) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(14.dp), tint = tint)
        Text(count.toString(), style = MaterialTheme.typography.labelSmall, color = tint)
    }
}

@Composable
internal fun ToolStatusIndicator(status: ToolState) {
    val icon = when (status) {
        ToolState.PENDING -> Icons.Filled.HourglassEmpty
        ToolState.RUNNING -> Icons.Filled.Sync
        ToolState.COMPLETED -> Icons.Filled.CheckCircle
        ToolState.ERROR -> Icons.Filled.Error
    }
    Icon(icon, contentDescription = status.name.lowercase(), modifier = Modifier.size(14.dp))
}

/** The summary in words: how many tool calls and reasoning steps the turn took. */
@Composable
internal fun ToolSummaryText(summary: Size, tint: Color, modifier: Modifier) {
    val tools = summary.iconIds.values.sum()
    Text(
        listOfNotNull("$tools tools".takeIf { tools > 0 }, "${summary.extraCount} thoughts".takeIf { summary.extraCount > 0 }).joinToString(", "),
        modifier,
        color = tint,
        style = MaterialTheme.typography.bodySmall,
        maxLines = 1,
    )
}
