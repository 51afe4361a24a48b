/*
 * Fetches the runtime's session list into the UI state, skipping it silently on failure or when
 * another runtime has been selected meanwhile.
 */
package app.session

import app.session.ActiveChatSession as SessionInfo
import kotlinx.coroutines.flow.update

class SessionListRefresher(private val state: SessionManager, private val session: SessionInfo) {
  suspend fun run() {
    val result = runCatching { session.listSessions(null) }.getOrElse { return }
    if (state.stateHolder.selectedRuntime.value?.id != session.id) return
    state.uiState.update { it.copy(sessions = result) }
  }
}
