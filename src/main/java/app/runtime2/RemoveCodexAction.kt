/*
 * Removes the installed tools through the coordinator's repository while forwarding progress to
 * it, then writes the outcome into the coordinator's shared state and re-runs the readiness check.
 */
package app.runtime2

import app.inbox.buildErrorMessage
import app.runtime.RuntimeScope
import kotlinx.coroutines.flow.update

internal class RemoveCodexAction(
    private val scope: RuntimeScope,
    private val holder: AgentCoordinator,
) {
    suspend operator fun invoke() {
        // runCatching keeps a thrown removal error from escaping, so exactly one of the two state
        // updates below runs.
        val result = runCatching {
            holder.repository.removeTools { holder.onRemovalProgress(it) }
        }
        if (result.isSuccess) {
            holder.state.update {
                it.copy(
                    status = AgentStatus.NotInstalled,
                    statusDetail = null,
                    removal = AgentRemoval(
                        phase = AgentRemoval.Phase.SUCCESS,
                        error = null,
                        false,
                    ),
                )
            }
        }
        val error = result.exceptionOrNull()
        if (error != null) {
            holder.state.update {
                it.copy(
                    removal = AgentRemoval(
                        phase = AgentRemoval.Phase.ERROR,
                        error = buildErrorMessage("Could not remove Codex", error),
                        false,
                    ),
                )
            }
        }
        // A failing readiness check is ignored here.
        runCatching {
            // Runs after success and failure alike, so the status is rechecked either way, with
            // clearInstallWhenAvailable off.
            holder.checkReady(clearInstallWhenAvailable = false)
        }
    }
}
