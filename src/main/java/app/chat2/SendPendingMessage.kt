/*
 * Sends a queued message once. It sends only when sending is enabled and the active session's id
 * matches the queued id. Afterwards it clears the queue and disables sending, so a rerun cannot
 * resend the message.
 */
package app.chat2

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.chat.ChatViewModel
import app.session.ActiveChatSession
import kotlinx.coroutines.CoroutineScope

class SendPendingMessage(
    private val controller: ChatViewModel,
    private val pendingState: MutableState<Pair<String, String>?>,
    private val enabledState: MutableState<Boolean>,
    private val sessionRef: State<ActiveChatSession?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val (sessionId, message) = pendingState.value ?: return
        // A null active session never matches, so the message stays queued.
        if (!enabledState.value || sessionRef.value?.sessionId() != sessionId) return
        controller.sendMessage(message, false, null, null, false)
        pendingState.value = null
        enabledState.value = false
    }
}
