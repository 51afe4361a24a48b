/*
 * Dispatches one state-backed callback by variant: a shimmer draw, a boolean check, two forwarders
 * to a function held in state, and a session-title lookup. Each branch casts the same state object
 * differently, so each variant must be built with the state type its branch expects.
 */
package app.actions

import androidx.compose.material3.SheetValue
import androidx.compose.runtime.State
import app.session.RuntimeSessionRef
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope

class BotSessionHandler(val state: State<Any?>, val variant: Int) : Function1<Any?, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?): Any? {
        val unit = Unit
        val state = this.state
        return when (variant) {
            0 -> {
                // Horizontal highlight band sweeping across the canvas
                val drawScope = arg as DrawScope
                // Worked example: with a width of 1000 the band is 400 wide. A start fraction of
                // 0.2 and a value of 0.5 make the gradient span 200 to 900, while the drawn rect
                // starts at 500.
                val bandWidth = drawScope.size.width * 0.4f
                val transparent = Color.Transparent
                val colors = listOf(transparent, Color(ShimmerHighlight), transparent)
                val startFraction = (state.value as Number).toFloat()
                val startX = drawScope.size.width * startFraction
                val endFraction = (state.value as Number).toFloat()
                val endX = drawScope.size.width * endFraction + bandWidth
                val startOffset = Offset(startX, 0.0f)
                val endOffset = Offset(endX, 0.0f)
                val brush = Brush.linearGradient(colors, startOffset, endOffset)
                val offsetFraction = (state.value as Number).toFloat()
                drawScope.drawRect(brush, Offset(drawScope.size.width * offsetFraction, 0.0f),
                        Size(bandWidth, drawScope.size.height))
                unit
            }
            1 -> {
                // Returns false only when the boolean state is true and the target is Hidden;
                // every other combination returns true.
                val target = (arg as SheetValue)
                !((state as MutableState<Any?>).value as Boolean) || target != SheetValue.Hidden
            }
            // The callback is read from state on each call, so a replaced function takes effect
            // without rebuilding this handler.
            2 -> {
                (state.value as Function1<Any?, Any?>).invoke(arg)
                unit
            }
            3 -> {
                val index = arg as Int
                (state.value as Function1<Int, Any?>).invoke(index)
                unit
            }
            else -> {
                // Yields the first matching session's title, or null when no id matches or the
                // title is blank.
                val sessionId = arg as String
                val runtimeSessionRef = (state.value as List<*>)
                        .firstOrNull { (it as RuntimeSessionRef).session.id == sessionId } as RuntimeSessionRef?
                runtimeSessionRef?.session?.title?.takeIf { !it.isBlank() }
            }
        }
    }
}

/** The light band of the shimmer sweep (variant 0): white at 20 % alpha. */
internal const val ShimmerHighlight: Int = 0x33FFFFFF
