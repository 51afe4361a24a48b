/*
 * Keeps the whole actions screen in one state flow. loadActions reads the project and global files
 * on the IO dispatcher, parses both and publishes the merged list. runAction either turns an
 * interactive command into a terminal request or launches it in the view-model scope, moving its
 * run state from running to finished or cancelled. checkTrustAndRun decides whether runAction is
 * reached at all.
 */
package app.dispatch2

import app.prefs.PreferenceStore
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.actions.DispatchingAction
import app.dispatch.DispatchCoroutine
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProjectActionsViewModel(
    // The project-file reader (an ActionDispatcher2 of kind 7) and the action-defaults supplier (a
    // ServiceProvider of case 4) are handed in as the plain functions they implement.
    private val scope: (Any?) -> Any?,
    private val settingsStore: () -> Any?,
    internal val trustStore: PreferenceStore,
    private val commandRunner: DispatchCoroutine,
    private val fileStore: RuntimeWork,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ViewModel() {

    /**
     * Internal so the extension functions in this package can update it directly.
     */
    @JvmField internal val uiStateFlow = MutableStateFlow(
        ProjectActionsUiState(
            directory = null,
            actions = emptyList(),
            projectFileMalformed = false,
            projectFileHash = null,
            prompt = null,
            run = null,
            terminalRequest = null
        )
    )
    val uiState: StateFlow<ProjectActionsUiState> = uiStateFlow.asStateFlow()

    /**
     * Only the most recently launched run is referenced, so onCleared cancels just that one.
     */
    private var loadJob: Job? = null

    /** Counts the background runs, so only the latest one writes its outcome into run. */
    private var runCount = 0

    // Chat route: the model picker's list of one provider's models, read off the active backend's catalogue.
    val modelList = MutableStateFlow(ModelListState())

    fun fetchModels(providerId: String?) {
        if (providerId == null) return
        modelList.value = ModelListState(providerId, modelList.value.models.takeIf { modelList.value.providerId == providerId }, loading = true)
        viewModelScope.launch {
            val backend = org.koin.core.context.GlobalContext.get().get<app.connection.ConnectionRepository>().activeRuntime.value
            // A provider the server no longer lists offers no models.
            val result = runCatching { backend!!.providers().all.firstOrNull { it.id == providerId }?.models?.keys?.sorted().orEmpty() }
            modelList.value = ModelListState(providerId, result.getOrNull(), error = result.exceptionOrNull()?.let { it.message ?: it.toString() })
        }
    }

    fun searchModels(query: String) = modelList.update { it.copy(query = query) }

    override fun onCleared() {
        loadJob?.cancel()
    }

    /**
     * Only the prompt is dropped; run and terminal request stay as they are.
     */
    fun clearState() {
        uiStateFlow.update { it.copy(prompt = null) }
    }

    internal suspend fun loadActions(directoryPath: String?): ProjectFile? {
        // A null or blank path clears the directory data but leaves prompt, run and terminal
        // request untouched.
        if (directoryPath.isNullOrBlank()) {
            uiStateFlow.update {
                it.copy(
                    directory = null,
                    actions = emptyList(),
                    projectFileMalformed = false,
                    projectFileHash = null
                )
            }
            return null
        }

        // readFiles yields the optional project file together with the global file's text.
        val (projectFile, globalContent) = withContext(ioDispatcher) {
            fileStore.readFiles(directoryPath)
        }

        val globalParse = ConfigParser.parse(globalContent, ActionSource.GLOBAL)
        // A malformed global file counts as no actions, so project actions still load.
        val globalActions = when (globalParse) {
            is Parsed -> globalParse.actions
            is Malformed -> {
                // Any failure from logging is swallowed so it cannot abort loading.
                try {
                    Log.w("ProjectActions", "Global project actions are malformed: ${globalParse.reason}")
                } catch (_: Throwable) {}
                emptyList()
            }
        }

        val projectParse = projectFile?.let {
            // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
            ConfigParser.parse(String(it.bytes), ActionSource.PROJECT)
        }
        // A malformed project file also contributes nothing, but unlike the global file it is
        // flagged in state.
        val projectActions = (projectParse as? Parsed)?.actions ?: emptyList()

        uiStateFlow.update {
            // Global actions come first, so global [a] plus project [b] gives [a, b].
            it.copy(
                directory = directoryPath,
                actions = globalActions + projectActions,
                projectFileMalformed = projectParse is Malformed,
                projectFileHash = projectFile?.hash?.value
            )
        }

        // Returned so the caller can compare the freshly read hash with the one shown.
        return projectFile
    }

    internal fun runAction(action: ProjectAction, directoryPath: String) {
        // Rendered once so the terminal and background paths run the identical string.
        val rendered = ShellQuoter.renderCommand(action.command, directoryPath)
        if (action.interactive) {
            uiStateFlow.update {
                it.copy(terminalRequest = ProjectActionTerminalRequest(directoryPath, rendered))
            }
            return
        }

        val runNumber = ++runCount
        uiStateFlow.update {
            // Output starts empty and untruncated until the command returns.
            it.copy(run = ProjectActionRunState(action.label, rendered, "", false, RunStatus.Running))
        }

        loadJob = viewModelScope.launch {
            // Held until the command has finished, failed or been cancelled.
            val runScope = fileStore.startProgress("project-action")
            try {
                val result = commandRunner(rendered, directoryPath, DispatchingAction(6, this@ProjectActionsViewModel))
                // If run was cleared meanwhile, the safe call leaves it null instead of recreating
                // it; a run started since then keeps its own state.
                uiStateFlow.update {
                    if (runNumber != runCount) it
                    else it.copy(run = it.run?.copy(output = result.output, truncated = result.truncated, status = Finished(result.status)))
                }
            } catch (e: CancellationException) {
                // Records cancellation, then rethrows so the coroutine still finishes as
                // cancelled.
                uiStateFlow.update { if (runNumber != runCount) it else it.copy(run = it.run?.copy(status = RunStatus.Cancelled)) }
                throw e
            } finally {
                runScope.release()
            }
        }
    }

}
