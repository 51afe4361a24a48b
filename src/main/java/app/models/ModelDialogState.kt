package app.models

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** Whether the chat's model dialog is open. */
data class ModelDialogState(val visible: Boolean = false)

/** 9: counts one more pending file (an attachment the picker is reading). */
class IntStateCallback(val state: MutableIntState, val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        check(kind == 9) { "kind $kind" }
        state.intValue += 1
        return Unit
    }
}

/** 4: closes the preview and reopens the model dialog it came from. */
class StatePairAction(val first: MutableState<Any?>, val second: MutableState<Any?>, val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        check(kind == 4) { "kind $kind" }
        first.value = null
        second.value = ModelDialogState(visible = true)
        return Unit
    }
}
