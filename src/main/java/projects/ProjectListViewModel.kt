/*
 * The project list: the projects of every connected backend (ConnectionRepository's runtimes), and,
 * when archived ones are included, the folders of their archived sessions too, filtered by the
 * query. The query lives in [queryState], a holder the destination keeps, so it survives the view
 * model. A backend that fails to list is left out and its message kept.
 */
package projects

import androidx.compose.runtime.MutableState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.connection.ConnectionRepository
import app.project.ProjectItem
import app.session.ActiveChatSession
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** One project and the backend it lives on. */
data class ProjectEntry(val runtime: ActiveChatSession, val project: ProjectItem)

data class ProjectListState(
    val query: String = "",
    val includeArchived: Boolean = false,
    val entries: List<ProjectEntry> = emptyList(),
    val loading: Boolean = false,
    val error: String? = null,
) {
    /** The entries whose name or path holds the query, ignoring case. */
    val visible: List<ProjectEntry>
        get() = entries.filter { query.isBlank() || it.project.name.contains(query, true) || it.project.path.contains(query, true) }
}

class ProjectListViewModel(
    private val connections: ConnectionRepository,
    private val queryState: MutableState<Any?>,
) : ViewModel() {
    private val mutableState = MutableStateFlow(ProjectListState(query = queryState.value as? String ?: ""))
    val state: StateFlow<ProjectListState> = mutableState.asStateFlow()
    private var loadJob: Job? = null

    init {
        load()
    }

    fun setQuery(query: String) {
        queryState.value = query
        mutableState.update { it.copy(query = query) }
    }

    fun setIncludeArchived(include: Boolean) {
        mutableState.update { it.copy(includeArchived = include) }
        load()
    }

    private fun load() {
        loadJob?.cancel()
        val includeArchived = mutableState.value.includeArchived
        mutableState.update { it.copy(loading = true, error = null) }
        loadJob = viewModelScope.launch {
            var error: String? = null
            val entries = connections.runtimes.value.flatMap { runtime ->
                try {
                    val projects = runtime.listProjects()
                    val archived = if (includeArchived) {
                        runtime.listArchivedSessions(null).mapNotNull { it.directory }.distinct()
                            .filter { dir -> projects.none { it.path == dir } }
                            .map { dir -> ProjectItem(dir, dir.trimEnd('/').substringAfterLast('/').ifBlank { dir }, dir) }
                    } else {
                        emptyList()
                    }
                    (projects + archived).map { ProjectEntry(runtime, it) }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    error = e.message ?: e.toString()
                    emptyList()
                }
            }
            mutableState.update { it.copy(entries = entries, loading = false, error = error) }
        }
    }
}
