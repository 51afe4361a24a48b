/*
 * The agents screen's view model (ServiceProvider case 2): the chats of every runtime and the
 * runtime catalog as the session manager publishes them, and the run activity the session monitor
 * tracks.
 */
package agentscreen

import androidx.lifecycle.ViewModel
import app.session.SessionManager
import app.session.SessionMonitor

class AgentViewModel(
    agentStore: SessionManager,
    agentRepository: SessionMonitor,
) : ViewModel() {
    val agents = agentStore.sessionEntriesFlow
    val activeAgent = agentStore.uiState
    val activity = agentRepository.state
}
