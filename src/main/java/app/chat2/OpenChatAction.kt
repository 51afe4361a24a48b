package app.chat2

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import app.inbox.InboxChat
import com.dalvaro.andcode.AndCodeApplication

/**
 * Opens an inbox row's session in the chat (kind 1): the session becomes the current one, is handed to the chat route
 * as its pending navigation, and the chat route is shown.
 */
class OpenChatAction(
    val application: AndCodeApplication,
    val navController: NavController,
    val currentSessionState: MutableState<Any?>,
    val pendingNavigationState: MutableState<Any?>,
    val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(chat: Any?) {
        val sessionId = (chat as InboxChat).sessionId
        currentSessionState.value = sessionId
        pendingNavigationState.value = sessionId
        navController.navigate("chat")
    }
}
