/*
 * Small helpers of the chat screen's effects (app.chat2 Java callers: StopIfIdleAction;
 * NotifyMessageAction).
 */
package app.chat2

import androidx.compose.runtime.MutableState
import app.chat.ChatViewModel
import app.ui.InputState
import kotlinx.coroutines.Job

/**
 * Stops the job [state] holds and clears the holder, so the screen starts a new one next time.
 * The view model's own jobs are left alone.
 */
fun handleJob(viewModel: ChatViewModel, state: MutableState<*>) {
    @Suppress("UNCHECKED_CAST")
    val holder = state as MutableState<Any?>
    (holder.value as? Job)?.cancel()
    holder.value = null
}

/** Shows [message] in the screen's snackbar. */
internal suspend fun InputState.showMessage(message: String) {
    showSnackbar(message)
}
