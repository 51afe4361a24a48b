/*
 * Clears the Claude Code settings inside a settings edit and records the outcome in the service's
 * Claude Code state. On success it resets install to Idle, clears lastUpdate and marks the removal
 * successful. On failure it keeps those fields and stores an error message in the removal.
 */
package app.runtime2

import app.chat.buildErrorMessage
import kotlinx.coroutines.CoroutineScope

class RemoveClaudeCodeJob(
    private val scope: CoroutineScope,
    private val service: OpenCodeService,
) {
    suspend fun run() {
        runCatching { service.settingsRepo.edit { service.clearClaudeCode() } }
            .onSuccess {
                service.mutableClaudeCodeState.value = service.mutableClaudeCodeState.value.copy(
                    install = ClaudeCode.Install.Idle,
                    lastUpdate = null,
                    removal = AgentRemoval(
                        phase = AgentRemoval.Phase.SUCCESS,
                        error = null,
                        removedStaleState = false,
                    ),
                )
            }
            .onFailure { error ->
                val message = buildErrorMessage("Could not remove Claude Code", error)
                service.mutableClaudeCodeState.value = service.mutableClaudeCodeState.value.copy(
                    removal = AgentRemoval(
                        phase = AgentRemoval.Phase.ERROR,
                        error = message,
                        removedStaleState = false,
                    ),
                )
            }
        // This runs whether removal succeeded or failed, and any exception it throws is caught and
        // dropped.
        scope.runCatching { service.awaitUpdate() }
    }
}
