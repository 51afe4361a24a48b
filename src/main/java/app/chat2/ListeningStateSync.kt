/*
 * Updates the shared listening-ports state from the selected session: it is cleared unless the
 * session is local and ports exist, and otherwise set to the ports the checker reports as
 * listening.
 */
package app.chat2

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.runtime2.PortChecker
import app.runtime2.filterSuspending
import app.session.ActiveChatSession
import app.session.ProviderLocation
internal class ListeningStateSync(
    private val ports: List<Int>,
    private val portChecker: PortChecker,
    private val selectedSession: State<ActiveChatSession?>,
    private val listeningPorts: MutableState<List<Int>>,
    private val enabled: State<Boolean>
) {
    suspend fun run() {
        val location = selectedSession.value?.location
        if (location != ProviderLocation.LOCAL) {
            listeningPorts.value = emptyList()
            return
        }
        if (ports.isEmpty()) {
            listeningPorts.value = emptyList()
            return
        }
        // Unlike the earlier exits, the disabled case keeps the previous list rather than clearing
        // it.
        if (!enabled.value) {
            return
        }
        listeningPorts.value = filterSuspending(ports, portChecker::isListening)
    }
}
