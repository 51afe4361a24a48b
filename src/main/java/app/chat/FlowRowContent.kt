/*
 * Emits one labelled icon for each category found in the summary, then one for the extra count.
 */
package app.chat

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.FlowRowContent(
  summary: Size,
  tint: Color,
) {
  // Iterating the enum entries fixes the display order to declaration order, and categories
  // missing from the map are skipped.
  for (entry in IconCategory.entries) {
    summary.iconIds[entry]?.let { count ->
      LabelledIcon(entry.categoryIcon(), count, tint)
    }
  }
  if (summary.extraCount > 0) {
    LabelledIcon(ChatIcons.otherIcon(), summary.extraCount, tint)
  }
}
