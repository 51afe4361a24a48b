package app.chat2

import app.runtime2.AgentCoordinator
import app.runtime2.AntigravityController
import app.workspace.ConnectionViewModel
import kotlinx.coroutines.launch
import app.agent.Agent
/**
 * Zero-argument callback that picks an action on target by kind; target must be the type that kind
 * casts to.
 */
class ToggleActionReference(private val kind: Int, private val target: Any) : Function0<Unit> {
    override fun invoke() {
        when (kind) {
            0 -> (target as ConnectionViewModel).connectSession(false)
            // Syncs only the ANTIGRAVITY agent, without forcing a refresh.
            1 -> (target as AntigravityController).syncAgents(setOf(Agent.ANTIGRAVITY), forceRefresh = false)
            // Kind 4 sets the agents to CODEX alone, passing false.
            4 -> {
                val coordinator = target as AgentCoordinator
                coordinator.setAgents(setOf(Agent.CODEX), false)
            }
            else -> {
                val coordinator = target as AgentCoordinator
                coordinator.scopeHolder.launch {
                    coordinator.refreshAgents(true)
                }
            }
        }
    }
}
