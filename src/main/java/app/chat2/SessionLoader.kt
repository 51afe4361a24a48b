/*
 * Opens a chat from a deep link. It looks up the session's tracked entry, switches servers when
 * needed, marks the session open, records its id and title in openedChat and navigates to the chat
 * screen. The onOpen callback runs before any of this, and only when a target exists.
 */
package app.chat2

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import app.session.ActiveChatSession
import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.CoroutineScope

public class SessionLoader(
    private val target: ChatDeepLink?,
    private val onOpen: () -> Unit,
    private val application: AndCodeApplication,
    private val navController: NavController,
    private val activeSession: State<ActiveChatSession?>,
    private val openedChat: MutableState<Pair<String, String>?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null target ends the call before onOpen runs.
        val target = target ?: return
        onOpen()
        val sessionId = target.sessionId
        val entry = application.sessionManager.sessionEntriesFlow.value.firstOrNull {
            it.session.id == sessionId
        }
        // A server id in the link takes precedence over the tracked entry's.
        val serverId = target.runtimeId ?: entry?.runtimeId
        if (serverId != null) {
            // Select the server when it differs from the active one; the local Android server is always reselected.
            if (serverId != activeSession.value?.serverId || serverId == "local-android") {
                application.runtimeRegistry().findRuntime(serverId)?.let(application.runtimeRegistry()::connect)
            }
        }
        application.sessionMonitor().markSessionRead(sessionId)
        // A missing or blank title falls back to the session id.
        val title = entry?.session?.title?.takeUnless { it.isBlank() } ?: sessionId
        openedChat.value = Pair(sessionId, title)
        // launchSingleTop keeps a second chat destination from stacking on top of an existing one.
        navController.navigate("chat") { launchSingleTop = true }
    }
}
