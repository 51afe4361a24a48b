/*
 * Helpers that the settings screens call statically: the Boolean-state setters of their click
 * handlers, an int comparison, and a bounded wait for a condition.
 */
package app.chat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

object DensityHelper {
    @JvmStatic
    fun setStateFlag(state: MutableState<Boolean>, value: Boolean) {
        state.value = value
    }

    @JvmStatic
    fun setStateFlagTwo(state: MutableState<Boolean>, value: Boolean) = setStateFlag(state, value)

    @JvmStatic
    fun setStateFlagThree(state: MutableState<Boolean>, value: Boolean) = setStateFlag(state, value)

    @JvmStatic
    fun equalsInt(a: Int, b: Int): Boolean = a == b

    /** Asks [block] up to [count] times, [delayMillis] apart, until it answers true; returns its last answer. */
    @JvmStatic
    suspend fun waitForStage(count: Int, delayMillis: Long, block: () -> Boolean): Boolean {
        for (attempt in 1..count) {
            if (block()) return true
            if (attempt < count) delay(delayMillis)
        }
        return false
    }
}
