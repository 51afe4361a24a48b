/*
 * Reloads the messages of one session, caches them, and updates the UI state only if that session
 * is still shown.
 */
package app.session

import app.session.ActiveChatSession
import app.util.ChatState
import kotlinx.coroutines.flow.update

class SessionRefreshCoroutine(
    private val manager: SessionManager,
    private val session: ActiveChatSession
) {
    suspend fun run() {
        val loaded = manager.fetchMessages(session).getOrNull()
        // A failed fetch and a fetch with no messages both become null. In that case nothing is
        // cached.
        val list = if (loaded == null || !ChatState.hasMessages(loaded)) null else loaded
        if (list != null) {
            manager.messageCache?.store(session.id, list)
        }
        // Only touch the UI state while this session is still the active one.
        if (manager.chatStore.activeSession.value?.id != session.id) {
            return
        }
        manager.uiState.update { state ->
            if (state.session?.id == session.id) {
                if (list != null) {
                    ChatState.withMessages(state, list)
                } else {
                    // With no new messages, the current messages are kept and the previous status
                    // is restored.
                    state.copy(status = state.lastStatus)
                }
            } else {
                state
            }
        }
    }
}
