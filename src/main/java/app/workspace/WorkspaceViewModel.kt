/*
 * Holds the workspace screen state in uiState and keeps it in step with the runtime status and
 * last-operation flows. Collectors started in init copy every emission into uiState, and an
 * optional trigger flow reruns the refresh. Extension functions such as clearErrorAfterDelay read
 * pollIntervalMillis, stringResolver and timeoutJob.
 */
package app.workspace

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.runtime.RuntimeStatus
import app.runtime2.UpdateState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class WorkspaceViewModel(
    private val runtimeState: StateFlow<RuntimeStatus>,
    lastOperationState: StateFlow<UpdateState>,
    private val selectRuntime: (String) -> Unit,
    private val startRuntime: () -> Unit,
    private val stopRuntime: () -> Unit,
    private val restartRuntime: () -> Unit,
    private val installRuntime: () -> Unit,
    private val uninstallRuntime: () -> Unit,
    internal val stringResolver: (Int) -> String,
    refreshTrigger: StateFlow<*>?,
    private val runCommand: (String, String, String) -> Unit,
    private val saveSetting: (String, String) -> Unit,
    private val copyText: (String) -> Unit,
    private val openLogs: () -> Unit
) : ViewModel() {

    /**
     * Set back to null by clearErrorAfterDelay once its wait ends.
     */
    internal var timeoutJob: Job? = null

    /**
     * 30000 ms, so an error stays visible for 30 seconds before clearErrorAfterDelay hides it.
     */
    internal val pollIntervalMillis: Long = 30000L

    /**
     * Seeded with the flows' current values, so the first frame has real data before any collector
     * runs.
     */
    internal val uiState = MutableStateFlow(
        WorkspaceUiState(
            runtimeStatus = runtimeState.value,
            actionStatus = lastOperationState.value,
            loading = true
        )
    )

    val uiStateFlow: StateFlow<WorkspaceUiState> = uiState.asStateFlow()

    init {
        startRefresh()
        
        viewModelScope.launch {
            runtimeState.collect { status ->
                uiState.update { it.copy(runtimeStatus = status) }
            }
        }
        viewModelScope.launch {
            lastOperationState.collect { operation ->
                uiState.update { it.copy(actionStatus = operation) }
            }
        }
        // A StateFlow replays its current value to a new collector, so a trigger causes one extra
        // refresh right after init.
        if (refreshTrigger != null) {
            viewModelScope.launch {
                refreshTrigger.collect { startRefresh() }
            }
        }
    }

    internal inline fun runWithErrorReport(fallback: String, block: () -> Unit) {
        runCatching { block() }.onFailure { throwable ->
            uiState.update {
                // A null or blank message falls back to the given text, e.g. a throwable with
                // message "  " reports the fallback.
                it.copy(errorMessage = throwable.message?.takeIf { message -> message.isNotBlank() } ?: fallback)
            }
        }
    }

    fun startRefresh() {
        // Updated synchronously before launching, so loading shows and any stale error is cleared
        // at once.
        uiState.update { it.copy(loading = true, errorMessage = null) }
        viewModelScope.launch {
            refresh()
        }
    }

    /**
     * Only ends the loading state; no data is fetched here.
     */
    private suspend fun refresh() {
        uiState.update {
            it.copy(
                loading = false
            )
        }
    }

    // settings2 actions: the action a list item's tap runs (by index), while isBusy shows
    internal var itemActionHandler: (suspend (Int) -> Unit)? = null

    // settings2 ActionInvoker: the names its workspace kinds use. The page's string reader, the runtime
    // start ("preparing the workspace") and the log viewer ("opening the editor") it was built with; the restart that a
    // retry runs; the job that hides its error again; and the hooks a page may set for a reset and a state change.
    internal val analytics: (Int) -> String get() = stringResolver
    internal val workspaceLoader: () -> Unit get() = startRuntime
    internal val fileLoader: () -> Unit get() = openLogs
    internal val localSource: () -> Unit get() = restartRuntime
    internal var refreshJob: Job? = null
    internal var onReset: (() -> Unit)? = null
    internal var stateChanged: (suspend () -> Unit)? = null
}
