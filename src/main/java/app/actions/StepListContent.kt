/*
 * Compose content for two cards: an agent progress card and a per-chat usage row. StepListContent
 * draws a header with the title, an optional step label and an m:ss elapsed timer, then a divider
 * and at most the six newest steps, with a note counting the older ones. UsageRowContent draws the
 * chat title with its total count, a detail line, and a bar. Elapsed time and maxTotal come from
 * the caller, and neither function keeps state of its own.
 */
package app.actions

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppFonts
import app.theme.SpacingDefaults
import app.usage.ChatUsageRow
import app.usage.UsageBar
import app.usage.modelLabel
import app.util.formatAmount
import app.util.formatCount

@Composable
internal fun StepListContent(progress: AgentProgress, elapsedSeconds: Long) {
    val steps = progress.steps
    // The gradient runs from top to bottom, from the accent colour at 16% alpha to transparent, so
    // the tint fades out towards the bottom of the card.
    Column(
        modifier = Modifier
            .background(Brush.verticalGradient(listOf(progressAccent.copy(alpha = 0.16f), Color.Transparent)))
            .padding(16.dp)
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            ProgressHeaderIcon()
            // weight(1f) gives the title column all the width left after the icon and the timer,
            // so a long title is cut with an ellipsis instead of pushing the timer out of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    progress.title,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // Falls back to the step count when no label is given
                val stepLabel = progress.stepLabel
                    ?: if (steps.isNotEmpty()) "Langkah " + steps.size else null
                if (stepLabel != null) {
                    Text(
                        stepLabel,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            // Minutes are never folded into hours: 125 seconds shows as 2:05 and 3725 seconds as
            // 62:05.
            Text(
                String.format("%d:%02d", elapsedSeconds / 60, elapsedSeconds % 60),
                color = timerColor,
                fontSize = 13.sp,
                fontFamily = FontFamily.Monospace
            )
        }
        // When there are no steps nothing follows the divider, so its bottom padding drops to
        // zero.
        SectionDivider(
            Modifier.padding(top = 14.dp, bottom = if (steps.isEmpty()) 0.dp else 12.dp)
        )
        // Only the latest six steps are listed
        val recentSteps = steps.takeLast(6)
        // With nine steps, recentSteps holds the last six and hiddenCount is 3, which gives a +3
        // line; six or fewer steps give 0 and no line.
        val hiddenCount = steps.size - recentSteps.size
        if (hiddenCount > 0) {
            Text(
                "+" + hiddenCount + " langkah sebelumnya",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall
            )
        }
        Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
            for (step in recentSteps) {
                StepRow(step)
            }
        }
    }
}

@Composable
internal fun UsageRowContent(row: ChatUsageRow, maxTotal: Long) {
    Column(
        modifier = Modifier.padding(
            horizontal = SpacingDefaults.cardHorizontal,
            vertical = SpacingDefaults.cardVertical
        )
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            val title = row.chat.session.title
            // A title that is empty or only whitespace is replaced by a fixed string resource.
            val displayTitle = if (title.isBlank()) stringResource(2131756593) else title
            Text(
                displayTitle,
                Modifier.weight(1f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium
            )
            val usage = row.usage
            Text(
                formatCount(usage.total),
                fontFamily = AppFonts.numbers,
                style = MaterialTheme.typography.bodyMedium
            )
        }
        val usage = row.usage
        Row(
            modifier = Modifier.padding(top = 2.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A missing model is still passed to modelLabel, as an empty string, rather than being
            // skipped.
            val modelText = modelLabel(row.chat.model?.name ?: "")
            // requestCount both selects the plural form and supplies the number shown in the text.
            val countText = pluralStringResource(2131623952, usage.requestCount, usage.requestCount)
            val cost = usage.cost
            // listOfNotNull drops the cost part when cost is null, so the line then joins two
            // parts with a spaced middle dot instead of three.
            val details = listOfNotNull(
                modelText,
                countText,
                if (cost != null) formatAmount(cost.toDouble()) else null
            ).joinToString(" \u00b7 ")
            Text(
                details,
                Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.labelSmall
            )
        }
        // The bar receives this row's total together with the caller's maxTotal, unchanged.
        UsageBar(usage.total, maxTotal, Modifier.padding(top = SpacingDefaults.sectionGap))
    }
}

@Composable
internal fun ColoredLabel(text: String, color: Color) {
    // Plain text in the given colour, with every other style left at the defaults of Text.
    Text(text, color = color)
}
