/*
 * Reloads the manager's state for one runtime session.
 */
package app.session

import app.session.ActiveChatSession as SessionInfo

class ChangeApplier(private val manager: SessionManager, private val session: SessionInfo) {
  suspend fun run() {
    manager.reloadSessionState(session)
  }
}
