/*
 * Awaits a session response only when a session exists, is ready and has no pending request.
 * busyFlag is set before waiting and passed to setState again in finally, so cancellation or an
 * exception still clears it.
 */
package app.chat2

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.session.ActiveChatSession
import kotlinx.coroutines.CoroutineScope

class GuardedRequest(
    private val sessionState: State<ActiveChatSession?>,
    private val busyFlag: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val session = sessionState.value ?: return
        if (!session.isReady() || session.getStatus().pendingRequest.value != null) return
        setState(busyFlag, true)
        try {
            session.awaitResponse()
        } finally {
            setState(busyFlag, false)
        }
    }
}
