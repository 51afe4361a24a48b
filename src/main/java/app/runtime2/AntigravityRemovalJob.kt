/*
 * Removes the Antigravity agent by disconnecting the runtime and refreshing workspaces and host
 * availability. On success it stops the workspaces and resets the controller state; on failure it
 * stores an error message in the removal state.
 */
package app.runtime2

import app.agent.Agent
import app.inbox.McpComposables
import kotlinx.coroutines.CoroutineScope

class AntigravityRemovalJob(
    private val scope: CoroutineScope,
    private val service: AntigravityController
) {
    suspend fun run() {
        var runtime = service.store.store
        val result = runCatching {
            runtime.disconnect()
            runtime.workspaces.refresh()
            service.host.refreshAvailability(Agent.ANTIGRAVITY)
        }
        if (result.isSuccess) {
            val workspaces = runtime.workspaces
            synchronized(workspaces) {
                workspaces.stop()
                workspaces.stateFlow.value = WorkspacesIdle
            }
            service.state.value = AntigravityControllerState()
        }
        val error = result.exceptionOrNull()
        if (error != null) {
            service.state.value = service.state.value.copyState(
                removal = AgentRemoval(error = McpComposables.buildErrorMessage("Could not remove Antigravity", error))
            )
        }
        // Closing and the health probe run whether or not removal succeeded, and probe failures
        // are swallowed.
        runtime.close()
        try {
            service.store.probeHealth()
        } catch (_: Throwable) {
        }
    }
}
