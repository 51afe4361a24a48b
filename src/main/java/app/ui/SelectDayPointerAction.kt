/*
 * The usage chart's tap handler (selectDayPointerLambda): the tapped slot's day becomes the selected
 * one. Slots split the width evenly, as BarChartDraw lays them out, counted from the right edge when
 * the bars are stacked that way.
 */
package app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import app.usage.DayUsage

class SelectDayPointerAction(
    private val days: List<DayUsage>,
    private val pointerScope: PointerInputScope,
    private val fromRight: Boolean,
    private val selectedIndex: MutableState<Int?>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        if (days.isEmpty()) return
        val width = pointerScope.size.width.toFloat()
        val x = if (fromRight) width - offset.x else offset.x
        selectedIndex.value = (x / (width / days.size)).toInt().coerceIn(0, days.size - 1)
    }
}
