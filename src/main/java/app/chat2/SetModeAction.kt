/*
 * Callback that forwards a chosen UsageEntry to the antigravity controller, paired with the
 * session id read from the current UI state when it is called.
 */
package app.chat2

import androidx.compose.runtime.State
import app.chat.ChatUiState
import app.runtime2.UsageEntry
import com.dalvaro.andcode.AndCodeApplication

private class SetModeAction(
    private val app: AndCodeApplication,
    private val modeState: State<ChatUiState>,
) : Function1<UsageEntry, Unit> {
    override fun invoke(mode: UsageEntry) {
        app.antigravityController.setMode(mode, modeState.value.sessionId)
    }
}
