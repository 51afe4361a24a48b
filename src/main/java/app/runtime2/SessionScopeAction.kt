package app.runtime2

import androidx.compose.runtime.MutableState

/** 3: hides the session's banner until the chat moves to another session. */
class SessionScopeAction(
    val scope: kotlinx.coroutines.CoroutineScope,
    val sessionState: MutableState<Any?>,
    val dismissedState: MutableState<Any?>,
    val kind: Int,
) : Function0<Any?> {
    override fun invoke(): Any? {
        check(kind == 3) { "kind $kind" }
        dismissedState.value = true
        return Unit
    }
}
