package app.chat2

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import app.inbox.InboxChat
import com.dalvaro.andcode.AndCodeApplication

/**
 * Opens an inbox row's session in the chat (kind 1): its runtime becomes the current one, the session (id, title) is
 * handed to the chat route as its pending navigation, and the chat route is shown.
 */
class OpenChatAction(
    val application: AndCodeApplication,
    val navController: NavController,
    val currentSessionState: MutableState<Any?>,
    val pendingNavigationState: MutableState<Any?>,
    val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(chat: Any?) {
        val row = chat as InboxChat
        val runtimeId = application.sessionManager.sessionEntriesFlow.value.firstOrNull { it.session.id == row.sessionId }?.runtimeId
        switchServer(application, navController, currentSessionState, pendingNavigationState, row.sessionId, row.session.title, runtimeId)
    }
}
