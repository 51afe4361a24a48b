/*
 * Forwards a chosen PermissionMode to the ConnectionViewModel's setTerminalMode along with the
 * sessionId read from the chat state when invoked, so the mode applies to whichever session is
 * current then. Every branch of the integer switch reads modeIndicatorStyle and makes that same
 * call.
 */
package app.chat2

import androidx.compose.runtime.MutableState
import app.chat.ChatUiState
import app.runtime2.PermissionMode
import app.workspace.ConnectionViewModel

class ModeChangeHandler(
    val agent: ConnectionViewModel,
    val settingsFlow: MutableState<ChatUiState>,
    val mode: Int
) : (PermissionMode) -> Unit {
    override fun invoke(mode: PermissionMode) {
        when (this.mode) {
            0 -> {
                val style = modeIndicatorStyle
                agent.setTerminalMode(mode, settingsFlow.value.sessionId)
            }
            1 -> {
                val style = modeIndicatorStyle
                agent.setTerminalMode(mode, settingsFlow.value.sessionId)
            }
            else -> {
                val style = modeIndicatorStyle
                agent.setTerminalMode(mode, settingsFlow.value.sessionId)
            }
        }
    }
}
