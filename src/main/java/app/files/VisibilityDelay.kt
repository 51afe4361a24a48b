/*
 * Passes the scroll state and its remaining distance to the end to a helper, but only while
 * visible is true.
 */
package app.files

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import app.shared.AppSupport
import kotlinx.coroutines.CoroutineScope

class VisibilityDelay(
    val store: ScrollState,
    val visible: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (visible.value) {
            // For example, maxValue 500 and value 380 give 120.
            val remaining = store.maxValue - store.value
            AppSupport.awaitFloatAfterDelay(store, remaining)
        }
    }
}
