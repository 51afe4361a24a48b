/*
 * The Antigravity settings' permission mode choice (kind 0): applies the mode through the application's
 * antigravityController to the chat that is current when it fires.
 */
package app.chat2

import androidx.compose.runtime.MutableState
import app.chat.ChatUiState
import app.runtime2.PermissionMode
import com.dalvaro.andcode.AndCodeApplication

class AppStateAction(val app: AndCodeApplication, val chatState: MutableState<ChatUiState>, val kind: Int) :
    (PermissionMode) -> Unit {
    override fun invoke(mode: PermissionMode) {
        app.antigravityController.setMode(mode, chatState.value.sessionId)
    }
}
