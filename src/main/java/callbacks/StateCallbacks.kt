package callbacks

import androidx.compose.runtime.MutableState

/** Puts the value it is called with into [state] (kind 4: the schedule that the schedule editor opens with). */
class StateCallbacks<T>(
    val state: MutableState<T>,
    val kind: Int,
) : (T) -> Unit {
    override fun invoke(value: T) {
        state.value = value
    }
}
