package app.usage

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import app.ui.SelectDayPointerAction

/**
 * Pointer input block for the usage chart: taps are handed to [SelectDayPointerAction].
 */
internal fun selectDayPointerLambda(
    days: List<DayUsage>,
    expanded: Boolean,
    scope: MutableState<Int?>
): suspend PointerInputScope.() -> Unit = {
    detectTapGestures(onTap = SelectDayPointerAction(days, this, expanded, scope))
}
