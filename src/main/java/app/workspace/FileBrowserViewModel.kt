/*
 * Holds the file browser's screen state for one project and loads folder listings from
 * SessionRepository into a StateFlow. navigate switches folders and clears the list, while refresh
 * reloads the current folder. Each has its own job and generation counter, so only the most recent
 * request of that kind may write its result. Cancellation is rethrown so that superseded requests
 * never show an error.
 */
package app.workspace

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.chat.normalizePath
import app.project.ProjectItem
import app.session.SessionRepository
import com.dalvaro.andcode.core.api.OpenCodeFileNode
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.io.File

class FileBrowserViewModel(
    internal val repository: SessionRepository,
    project: ProjectItem,
    showHidden: Boolean,
) : ViewModel() {
    /**
     * Starts at the project's normalized path, with no items until the first load finishes.
     */
    internal val uiState = MutableStateFlow(
        SessionState(
            project = project,
            path = normalizePath(project.path),
            showHiddenFiles = showHidden,
        ),
    )
    val state: StateFlow<SessionState> = uiState.asStateFlow()
    private var listJob: Job? = null
    /**
     * Each navigate increments this. A finished load whose captured value no longer matches was
     * overtaken by a newer navigation and is dropped.
     */
    private var listGeneration = 0L

    /** The latest listing request's id ([listGeneration]), as listFiles compares it. */
    internal val pathRequestId: Long get() = listGeneration
    private var markReadJob: Job? = null
    private var markReadGeneration = 0L
    private var refreshJob: Job? = null
    private var refreshGeneration = 0L

    init {
        // Both calls fetch the starting folder: navigate sets loading, and refresh sets
        // refreshing.
        navigate(uiState.value.path)
        refresh()
    }

    fun navigate(path: String) {
        listJob?.cancel()
        val generation = ++listGeneration
        uiState.update { it.copy(path = path, items = emptyList(), loading = true, error = null) }
        listJob = viewModelScope.launch {
            runCatching { repository.files(path) }
                .onSuccess { items ->
                    if (generation == listGeneration) {
                        uiState.update { it.copy(items = items, loading = false, error = null) }
                    }
                }
                .onFailure { error ->
                    if (error is CancellationException) throw error
                    if (generation == listGeneration) {
                        uiState.update { it.copy(loading = false, error = error.readableWebError()) }
                    }
                }
        }
    }

    /**
     * Resolves the node against the folder currently shown. Any failure except cancellation yields
     * null.
     */
    suspend fun resolveFile(node: OpenCodeFileNode): File? = runCatching { repository.fileFor(uiState.value.path, node.path) }.getOrElse { error ->
        if (error is CancellationException) throw error
        null
    }

    fun refresh() {
        refreshJob?.cancel()
        val generation = ++refreshGeneration
        uiState.update { it.copy(refreshing = true, error = null) }
        val path = uiState.value.path
        refreshJob = viewModelScope.launch {
            // The path is read when refresh is called; a result for a folder that is no longer
            // shown only clears the refreshing flag.
            val result = runCatching { repository.files(path) }
            if (generation != refreshGeneration) return@launch
            result
                .onSuccess { items -> uiState.update { if (it.path == path) it.copy(items = items, refreshing = false) else it.copy(refreshing = false) } }
                .onFailure { error ->
                    if (error is CancellationException) throw error
                    uiState.update { if (it.path == path) it.copy(refreshing = false, error = error.readableWebError()) else it.copy(refreshing = false) }
                }
        }
    }

    // Workspace: the name the delete and settings actions use for navigate
    fun setPath(path: String) = navigate(path)

    // settings2 actions: the file-browser kinds of ActionDispatcher load a folder under
    // these names (the same job and generation as navigate) and open a tapped node.
    internal var loadJob: Job?
        get() = listJob
        set(value) { listJob = value }
    internal var loadGeneration: Long
        get() = listGeneration
        set(value) { listGeneration = value }

    /** Lists [path]; the result is kept only while [generation] is still the latest request. */
    internal suspend fun loadNodes(path: String, generation: Long) {
        runCatching { repository.files(path) }
            .onSuccess { items -> if (generation == listGeneration) uiState.update { it.copy(items = items, loading = false, error = null) } }
            .onFailure { error ->
                if (error is CancellationException) throw error
                if (generation == listGeneration) uiState.update { it.copy(loading = false, error = error.readableWebError()) }
            }
    }

    /** A folder node opens that folder under [path]; a file node is left to the screen's file opener. */
    internal suspend fun selectNode(path: String, node: OpenCodeFileNode) {
        if (node.type == "directory") navigate(normalizePath(path + "/" + node.name))
    }
}
