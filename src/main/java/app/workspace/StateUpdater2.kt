/*
 * Collects runtime, update and connection values into WorkspaceViewModel's UI state, with the kind
 * picking which. Kind 0 also ends an upgrade in progress when the runtime stops or errors. It
 * starts dependency installation when the runtime moves from an idle, starting or crashed phase to
 * a settled one. Kind 1 stores the update state, and any other kind stores the connection state.
 */
package app.workspace

import app.runtime.RuntimeErrorEvent
import app.runtime.RuntimeStoppedEvent
import app.runtime.RuntimeStartingEvent
import app.runtime.RuntimeReadyEvent
import app.runtime.RuntimeStatus
import androidx.lifecycle.viewModelScope
import app.runtime2.ConnectionState
import app.runtime2.UpdateState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class StateUpdater2(
    private val viewModel: WorkspaceViewModel,
    private val kind: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val next = value as RuntimeStatus
                // Read before the update so the phase comparison below still sees the old status.
                val previous = viewModel.uiState.value.runtimeState
                viewModel.uiState.update { state ->
                    state.copy(
                        diagnostics = state.diagnostics?.copy(runtimeState = next),
                        runtimeState = next,
                    )
                }
                val stopped = next is RuntimeStoppedEvent
                // During an upgrade, a stop counts as success and an error ends it with the
                // error's message; both cancel and clear the refresh job.
                if (stopped && viewModel.uiState.value.upgrading) {
                    viewModel.refreshJob?.cancel()
                    viewModel.refreshJob = null
                    viewModel.uiState.update {
                        it.copy(upgrading = false, upgradeSucceeded = true, toolMessage = null)
                    }
                } else if (next is RuntimeErrorEvent && viewModel.uiState.value.upgrading) {
                    viewModel.refreshJob?.cancel()
                    viewModel.refreshJob = null
                    viewModel.uiState.update { it.copy(upgrading = false, toolMessage = next.message) }
                }
                // For example, Starting to Ready triggers installation, while Ready to Stopped
                // does not, because the previous status was not idle, starting or crashed.
                val dependencyPhaseChanged = (
                    previous is RuntimeIdleEvent ||
                        previous is RuntimeStartingEvent ||
                        previous is RuntimeCrashedEvent
                    ) && (
                    next is RuntimeReadyEvent ||
                        next is RuntimeUnhealthyEvent ||
                        next is RuntimeErrorEvent ||
                        stopped ||
                        next is RuntimeExitedEvent
                    )
                if (dependencyPhaseChanged) {
                    // Launched separately so the collector returns at once and keeps receiving
                    // statuses while installation runs.
                    viewModel.viewModelScope.launch { viewModel.installDependencies() }
                }
            }
            1 -> {
                val updateState = value as UpdateState
                viewModel.uiState.update { it.copy(updateState = updateState) }
            }
            else -> {
                val connectionState = value as ConnectionState
                viewModel.uiState.update { it.copy(connectionState = connectionState) }
            }
        }
    }
}
