/*
 * Draws a one-line tool row. When a call is given, it shows a spinner and the call's title,
 * subtitle and status; otherwise it shows a live or summary icon with summary text. Both cases end
 * with an ok icon. PartIcon draws a plain 20 dp icon.
 */
package app.chat

import com.dalvaro.andcode.R
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
internal fun PartContent(
  toolCall: ToolCall?,
  tint: Color,
  summary: Size,
) {
  Row(
    modifier = Modifier.padding(horizontal = Dimens.horizontalPadding),
    horizontalArrangement = Arrangement.spacedBy(8.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // A non-null call takes the spinner branch; the summary's isLive flag matters only when the
    // call is null.
    if (toolCall != null) {
      CircularProgressIndicator(
        modifier = Modifier.size(14.dp),
        color = tint,
        strokeWidth = 2.dp,
      )
    } else {
      val icon = if (summary.isLive) {
        ChatIcons.liveIcon()
      } else {
        SummaryIcons.autoAwesomeIcon()
      }
      // Only the live icon gets a content description, so the summary icon is treated as
      // decorative by accessibility services.
      val label = if (summary.isLive) {
        stringResource(R.string.chat_tool_call_live_subtitle)
      } else {
        null
      }
      Icon(
        imageVector = icon,
        contentDescription = label,
        modifier = Modifier.size(16.dp),
        tint = tint,
      )
    }

    // Repeats the null check so the text branch matches the icon branch above, in the same order
    // inside the Row.
    if (toolCall != null) {
      Text(
        text = toolCall.title,
        fontWeight = FontWeight.Medium,
        maxLines = 1,
        style = MaterialTheme.typography.bodySmall,
      )
      // A null subtitle becomes an empty string; the weight lets this text take the remaining
      // width and ellipsize.
      Text(
        text = toolCall.subtitle ?: "",
        modifier = Modifier.weight(1f, true),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = MaterialTheme.typography.bodySmall,
      )
      ToolStatusIndicator(toolCall.status)
    } else {
      // The summary text takes the remaining width in place of the subtitle.
      ToolSummaryText(summary, tint, Modifier.weight(1f, true))
    }

    // Drawn in both branches, so the row always ends with this icon.
    Icon(
      imageVector = ToolIcons.okIcon(),
      contentDescription = stringResource(R.string.action_ok),
      modifier = Modifier.size(18.dp),
      tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
  }
}

@Composable
internal fun PartIcon(
  icon: ImageVector,
  contentDescription: String?,
  tint: Color,
) {
  Icon(
    imageVector = icon,
    contentDescription = contentDescription,
    modifier = Modifier.size(20.dp),
    tint = tint,
  )
}
