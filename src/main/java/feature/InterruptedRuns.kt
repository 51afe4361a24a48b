/*
 * The interrupted-run notice that the main screen shows as a dialog until the user dismisses it.
 * An interrupted run is the chat's InterruptedRunNotice (the sessions whose runs ended with the
 * process, and why).
 */
package feature

import kotlinx.coroutines.flow.MutableStateFlow

typealias InterruptedRun = app.chat.InterruptedRunNotice

class InterruptedRuns {
    /** The notice on show, or null; MainScreenContent collects it and shows one dialog for it. */
    val current = MutableStateFlow<InterruptedRun?>(null)

    fun dismiss() {
        current.value = null
    }
}
