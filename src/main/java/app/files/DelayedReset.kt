/*
 * Flashes one int state's value into another for a fixed time, run as a suspend block.
 */
package app.files

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Copies a non-zero source value into the target and clears it again after the delay.
class DelayedReset(
    val delayMillis: Long,
    val sourceState: MutableIntState,
    val targetState: MutableIntState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (sourceState.intValue == 0) return
        targetState.intValue = sourceState.intValue
        delay(delayMillis)
        // If the coroutine is cancelled during the delay, this line is skipped and the target
        // keeps the value.
        targetState.intValue = 0
    }
}
