/*
 * Draws the daily usage bar chart into a DrawScope, giving each day an equal-width slot. An empty
 * day gets a thin marker in the track colour. Any other day gets a stack of segments built upward
 * from the bottom, one per UsageSegment entry, each scaled against total. The selected day's slot
 * gets a full-height highlight that is drawn before its bar.
 */
package app.usage

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import kotlin.enums.EnumEntries
import kotlin.math.max
import kotlin.math.min

internal class BarChartDraw(values: List<DayUsage>, stacked: Boolean, color: Color, trackColor: Color, segments: EnumEntries<UsageSegment>, selectedIndex: MutableState<Int?>, total: Long, colors: List<Color>) : (DrawScope) -> Unit {

    private val values = values
    private val stacked = stacked
    private val color = color
    private val trackColor = trackColor
    private val segments = segments
    private val selectedIndex = selectedIndex
    private val total = total
    private val colors = colors

    override fun invoke(d: DrawScope) {
        with(d) {
            val days = values
            // With no days there is nothing to draw, and returning here also avoids dividing by
            // zero in the slot width.
            if (days.isEmpty()) return
            // The full width is split evenly, so 400px across 10 days gives 40px slots.
            val barWidth = d.size.width / days.size
            // The gap is a quarter of the slot but never more than 6dp, so a 40px slot gets 10px
            // unless 6dp is smaller.
            val spacing = min(barWidth * 0.25f, 6.dp.toPx())
            // The corner radius is half the drawn bar width (at least 1px), capped at 3dp, so
            // narrow bars stay rounded without the radius exceeding the bar.
            val corner = min(max(barWidth - spacing, 1f) / 2f, 3.dp.toPx())
            val corners = CornerRadius(corner, corner)
            var i = 0
            while (i < days.size) {
                val day = days[i]
                // When stacked, bars are laid out from the right edge
                val x = (if (stacked) d.size.width - (i + 1) * barWidth else i * barWidth) + spacing / 2f
                // The highlight covers the whole slot, gap included, which is why it starts half a
                // gap left of x. It is drawn first so the bar sits on top of it.
                if (i == selectedIndex.value) {
                    d.drawRoundRect(
                        color = color,
                        topLeft = Offset(x - spacing / 2f, 0f),
                        size = Size(barWidth, d.size.height),
                        cornerRadius = CornerRadius(4.dp.toPx(), 4.dp.toPx()),
                    )
                }
                val totalToday = day.totals.totalTokens
                // A zero-token day still gets a 2dp marker along the bottom, so the slot reads as
                // an empty day instead of missing.
                if (totalToday == 0L) {
                    val marker = 2.dp.toPx()
                    d.drawRoundRect(
                        color = trackColor,
                        topLeft = Offset(x, d.size.height - marker),
                        size = Size(max(barWidth - spacing, 1f), marker),
                        cornerRadius = corners,
                    )
                } else {
                    var bottom = d.size.height
                    for (ki in segments.indices) {
                        val amount = segments[ki].amount(day.totals)
                        // Empty segments are skipped, so the 1px minimum height never draws
                        // slivers for them.
                        if (amount == 0L) continue
                        // Height is the segment's share of total times the canvas height, at least
                        // 1px, so 500 of 2000 tokens on a 200px canvas gives 50px.
                        val segHeight = max(d.size.height * (amount / total.toFloat()), 1f)
                        // colors is indexed in segment order, so it needs at least as many entries
                        // as there are segments.
                        d.drawRoundRect(
                            color = colors[ki],
                            topLeft = Offset(x, bottom - segHeight),
                            size = Size(max(barWidth - spacing, 1f), segHeight),
                            cornerRadius = corners,
                        )
                        // Raises the baseline so the next segment stacks directly on this one.
                        bottom -= segHeight
                    }
                }
                i++
            }
        }
    }
}
