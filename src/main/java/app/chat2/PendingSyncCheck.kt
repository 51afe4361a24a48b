/*
 * Scrolls, with animation, to the stored target position, but only while the view is expanded and
 * the text is non-empty.
 */
package app.chat2

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.IntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

class PendingSyncCheck(
    private val scrollState: ScrollState,
    private val expanded: State<Boolean>,
    private val text: MutableState<String>,
    private val scrollTarget: IntState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (expanded.value && text.value.isNotEmpty()) {
            // A target of 0 or less causes no scroll, so the position is left unchanged.
            if (scrollTarget.intValue > 0) {
                scrollState.animateScrollTo(scrollTarget.intValue)
            }
        }
    }
}
