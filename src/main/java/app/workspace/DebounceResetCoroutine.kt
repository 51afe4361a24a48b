/*
 * Waits 150 ms, then calls setActive(false); a cancellation during the delay skips that call.
 */
package app.workspace

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class DebounceResetCoroutine(private val state: ScreenController) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(150L)
        state.setActive(false)
    }
}
