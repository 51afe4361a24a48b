/*
 * Opens a chat that a screen row names, over the graph's current-session and pending-chat holders:
 * kind 0 takes a usage row (the usage route).
 */
package app.chat2

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import app.session.ActiveChatSession
import app.usage.ChatUsageRow
import com.dalvaro.andcode.AndCodeApplication

class AppNavAction(
    private val app: AndCodeApplication,
    private val navController: NavController,
    private val currentSession: MutableState<Any?>,
    private val pendingChat: MutableState<Any?>,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> (value as ChatUsageRow).ref.let {
                switchServer(app, navController, currentSession, pendingChat, it.session.id, it.session.title, it.runtimeId)
            }
            else -> throw IllegalArgumentException("no navigation of kind $kind")
        }
        return Unit
    }
}

/**
 * Opens [sessionId] in the chat route: connects its runtime when it is not the current one (the
 * local Android runtime is always connected again), marks it read, queues its id and title for the
 * chat route (a blank title falls back to the id) and navigates there, as SessionLoader does for a
 * deep link.
 */
fun switchServer(
    app: AndCodeApplication,
    navController: NavController,
    currentSession: State<*>,
    pendingChat: MutableState<*>,
    sessionId: String,
    title: String?,
    runtimeId: String?,
) {
    if (runtimeId != null && (runtimeId != (currentSession.value as? ActiveChatSession)?.serverId || runtimeId == "local-android")) {
        app.runtimeRegistry().findRuntime(runtimeId)?.let(app.runtimeRegistry()::connect)
    }
    // The holder takes the selected runtime now, so the chat that opens is that runtime's.
    @Suppress("UNCHECKED_CAST")
    (currentSession as? MutableState<Any?>)?.value = app.runtimeRegistry().activeRuntime.value
    app.sessionMonitor().markSessionRead(sessionId)
    @Suppress("UNCHECKED_CAST")
    (pendingChat as MutableState<Any?>).value = Pair(sessionId, title?.takeUnless { it.isBlank() } ?: sessionId)
    navController.navigate("chat") { launchSingleTop = true }
}
