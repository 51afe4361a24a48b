/*
 * The chart section's names: its segment list and bar colours as UsageChartContent takes them, the
 * report's day count, and the legend under the bars.
 */
package app.usage

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The token kinds a bar is stacked from. */
typealias ScanWindow = UsageSegment

/** A segment's bar colour, in segment order. */
typealias SessionIndexEntry = Color

/** The days the report's average is taken over. */
val UsageReport.dayCount: Int get() = spanDays

/** The tokens of this kind in [totals]. */
fun UsageSegment.valueIn(totals: UsageTotals): Long = amount(totals)

/** The token kinds that the bars show. */
@Composable
internal fun ChartLegend(entries: List<UsageSegment>) {
    if (entries.isEmpty()) return
    Text(
        entries.joinToString(" \u00b7 ") { it.name.lowercase().replace('_', ' ') },
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall,
    )
}
