/*
 * Runs the session's execute call while the busy flag is true; the finally block clears the flag
 * even when execute throws or the coroutine is cancelled.
 */
package app.chat2

import androidx.compose.runtime.MutableState
import app.session.ActiveChatSession
import kotlinx.coroutines.CoroutineScope

public class SessionLockCoroutine(
    private val session: ActiveChatSession,
    private val busyFlag: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        ChatScreenContent2.setState(busyFlag, true)
        try {
            session.execute()
        } finally {
            ChatScreenContent2.setState(busyFlag, false)
        }
    }
}
