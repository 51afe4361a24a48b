package app.chat2

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.unit.Dp
import kotlin.coroutines.Continuation
import kotlin.math.abs

/**
 * Pointer input of the main screen's Surface (see PullRequestScreenContent): while the drawer is closed, a horizontal
 * swipe that starts farther than [edgeWidth] dp from the left edge is consumed before the drawer sees it, so only an
 * edge swipe opens the drawer. An open drawer is left alone, so it closes with a swipe anywhere.
 * Built as the suspend block SuspendPointerInputElement takes; the third argument is that block's completion (unused).
 */
class PointerInputHandler(
    private val edgeWidth: Float,
    private val drawerOpen: Boolean,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : Function2<PointerInputScope, Continuation<Unit>, Any?> {
    private val block: suspend PointerInputScope.() -> Unit = {
        if (!drawerOpen) {
            val edge = Dp(edgeWidth).toPx()
            awaitEachGesture {
                val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                if (down.position.x > edge) {
                    do {
                        val event = awaitPointerEvent(PointerEventPass.Initial)
                        val change = event.changes.firstOrNull { it.id == down.id } ?: break
                        val delta = change.positionChange()
                        if (abs(delta.x) > abs(delta.y)) change.consume()
                    } while (change.pressed)
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: PointerInputScope, continuation: Continuation<Unit>): Any? =
        (block as (PointerInputScope, Continuation<Unit>) -> Any?)(scope, continuation)
}
