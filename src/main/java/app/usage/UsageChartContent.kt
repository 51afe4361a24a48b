/*
 * Renders the chart section of a usage report: a title, a fixed-height summary of one day, a bar
 * canvas, first and last date labels around a daily average, and a legend. selectedIndex is state
 * shared by the summary, the tap handler from selectDayPointerLambda and BarChartDraw. The tap
 * handler and the draw lambda are remembered against their inputs and rebuilt only when one of
 * them changes.
 */
package app.usage

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dalvaro.andcode.R
import app.theme.SpacingDefaults
import app.chat.formatRupiah as formatCost
import app.chat.formatTokenCount as formatTokens
import androidx.compose.ui.graphics.Color
import java.time.format.DateTimeFormatter
import kotlin.enums.EnumEntries

@Composable
internal fun UsageChartContent(
    usage: UsageReport,
    days: List<DayUsage>,
    expanded: Boolean,
    selectedIndex: MutableState<Int?>,
    startTime: Long,
    endTime: Long,
    entries: EnumEntries<ScanWindow>,
    highlights: ArrayList<SessionIndexEntry>,
    dateFormat: DateTimeFormatter,
    labelFormat: DateTimeFormatter
) {
    Text(
        text = stringResource(R.string.usage_section_chart),
        style = MaterialTheme.typography.titleSmall
    )

    // An explicit selection wins; otherwise the day with the highest total is shown, if it has any usage.
    val currentlySelected = selectedIndex.value
    // A selected index outside days gives null through getOrNull, so the fallback applies. The
    // fallback searches usage.days, not days, and gives null when the largest total is 0, as with
    // totals 0, 0, 0.
    val shownDay = currentlySelected?.let { days.getOrNull(it) }
        ?: usage.days.maxByOrNull { it.totals.totalTokens }?.takeIf { it.totals.totalTokens > 0L }

    // The fixed 36dp height keeps the same space whether or not a day is shown, so the canvas
    // below does not move.
    Row(
        modifier = Modifier.padding(top = SpacingDefaults.small).height(36.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (shownDay != null) {
            Column(modifier = Modifier.weight(1f)) {
                // With no selection the shown day is the fallback, so its date goes through a
                // format string; a selected day shows only the date.
                val dateText = if (selectedIndex.value == null) {
                    stringResource(2131756563, shownDay.date.format(dateFormat))
                } else {
                    shownDay.date.format(dateFormat)
                }
                Text(
                    text = dateText,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall
                )
                val totals = shownDay.totals
                // listOfNotNull drops the cost part when totals.cost is null, which leaves two
                // parts joined by a middle dot instead of three.
                val details = listOfNotNull(
                    stringResource(2131756590, formatTokens(totals.totalTokens)),
                    totals.cost?.let { formatCost(it) },
                    pluralStringResource(2131623952, totals.chats, totals.chats)
                ).joinToString(" \u00b7 ")
                Text(
                    text = details,
                    fontWeight = FontWeight.Normal,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }

    // Bars are scaled against the largest daily total, never below 1.
    val maxTotal = days.maxOfOrNull { it.totals.totalTokens }?.coerceAtLeast(1L) ?: 1L

    // For scale, daily totals of 200 and 500 give BarChartDraw a maxTotal of 500, while an empty
    // or all-zero list gives 1. An empty clearAndSetSemantics block hides the canvas and its
    // content from accessibility services.
    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(140.dp)
            .padding(top = SpacingDefaults.medium)
            .clearAndSetSemantics { }
            .pointerInput(
                days,
                expanded,
                remember(days, expanded, selectedIndex) {
                    // pointerInput restarts its gesture block whenever days or expanded changes,
                    // and the remembered lambda depends on those same values.
                    selectDayPointerLambda(days, expanded, selectedIndex)
                }
            ),
        onDraw = remember(days, expanded, selectedIndex, startTime, endTime, entries, maxTotal, highlights) {
            BarChartDraw(days, expanded, Color(startTime.toULong()), Color(endTime.toULong()), entries, selectedIndex, maxTotal, highlights)
        }
    )

    if (days.isNotEmpty()) {
        Row(modifier = Modifier.fillMaxWidth().padding(top = SpacingDefaults.small)) {
            Text(
                text = days.first().date.format(labelFormat),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall
            )
            Spacer(Modifier.weight(1f))
            val dayCount = usage.dayCount
            // Integer division is used, so 1000 tokens over 3 days shows 333, and a dayCount of 0
            // or less shows 0 instead of dividing.
            val average = if (dayCount <= 0) 0L else usage.totals.totalTokens / dayCount
            Text(
                text = stringResource(2131756568, formatTokens(average)),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall
            )
            Spacer(Modifier.weight(1f))
            Text(
                text = days.last().date.format(labelFormat),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }

    // Only entries with a non-zero value on at least one day appear in the legend.
    ChartLegend(entries.filter { entry -> days.any { entry.valueIn(it.totals) > 0L } })
}
