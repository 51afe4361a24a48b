/*
 * Holds the usage screen state and builds its report away from the main thread. On creation it
 * starts one collection that loads usage for the de-duplicated chats through LoadSessionsLambda
 * and passes each emission to ChatUpdateAction. reloadUsage reads the current range and the chats
 * list, builds the report on computeDispatcher, and writes it into state.
 */
package app.usage

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.bridge.ChatUpdateAction
import app.session.RuntimeSessionRef
import app.session.UsageProgress
import app.session.ChatUsage
import app.session.LoadSessionsLambda
import app.session.SessionUsageLoader
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UsageViewModel(
    private val repository: SessionUsageLoader,
    private val chatsSource: () -> Any?,
    private val periodSource: CurrentTimeMillisFunction = CurrentTimeMillisFunction.CURRENT_TIME,
    private val computeDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : ViewModel() {

    /**
     * Starts on the month range with no report yet.
     */
    private val rangeState = MutableStateFlow(UsageUiState(TimeRange.MONTH, null, 0, 0))
    val state: StateFlow<UsageUiState> = rangeState.asStateFlow()

    private var chats: List<ChatUsage> = emptyList()
    private var loadJob: Job? = null
    private var refreshJob: Job? = null

    init {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Chats are de-duplicated by source and session id before loading
            channelFlow(LoadSessionsLambda(ArrayList((chatsSource() as List<RuntimeSessionRef>).distinctBy { it.runtimeId to it.session.id }), repository))
                .buffer(Channel.CONFLATED)
                .collect(ChatUpdateAction(9, this@UsageViewModel))
        }
    }

    suspend fun reloadUsage() {
        // Range and rows are read before switching dispatcher, so the report is built from the
        // values present at call time.
        val current = rangeState.value
        val rows = chats
        val report = withContext(computeDispatcher) {
            buildUsageReport(rows, current.range, epochMillis = periodSource())
        }
        rangeState.update {
            // If the range changed while the report was being built, the state is left as it is,
            // so an older range's report never lands on a newer selection.
            if (it.range == current.range) it.copy(report = report) else it
        }
    }

    // Usage screen: the members the workspace route and the report builder call.

    /** [state] under the name the usage route collects. */
    val uiState: StateFlow<UsageUiState> get() = state

    /** Picks another period; its report is built again. */
    fun setRange(range: TimeRange) {
        rangeState.update { it.copy(range = range) }
        reload()
    }

    /** Builds the report again, dropping a build still running for an older request. */
    fun reload() {
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch(block = RefreshSuspend(this))
    }

    /** A step of the usage scan (ChatUpdateAction kind 9): the chats read so far, the counts, and the report again. */
    internal suspend fun applyProgress(progress: UsageProgress) {
        chats = progress.chats
        rangeState.update { it.copy(read = progress.read, total = progress.total) }
        reloadUsage()
    }
}
