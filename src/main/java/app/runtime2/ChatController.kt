/*
 * Holds the UI state of a chat screen and starts its background work. A private flow carrying the
 * auth state is merged with the provider's installer, session, model and selection flows into one
 * eagerly shared StateFlow. Creating the controller launches a StartupJob at once, and
 * startJobIfIdle makes sure at most one such job runs at a time. The other methods run update work
 * on the IO dispatcher, replace the auth state, or apply a title or model selection to the
 * provider's stored data.
 */
package app.runtime2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChatController(
    val store: ClaudeCodeProvider,
    val settings: AppSettings,
    val env: LinuxEnvironment,
    val scope: CoroutineScope,
    val launcher: RuntimeWork,
    val preferences: MessageSource,
) {
    internal val mutableState = MutableStateFlow(ClaudeCodeUiState())
    /**
     * The typed combine takes at most five flows, so overrides and currentSession are paired in a
     * nested combine. Eagerly starts collecting in scope straight away, and a default
     * ClaudeCodeUiState is seen until every source has emitted.
     */
    val state: StateFlow<ClaudeCodeUiState> = combine(
        mutableState,
        store.appSettings.auth.status,
        store.defaultPermissionMode,
        store.defaultModel.choices,
        combine(store.defaultModel.overrides, store.currentSession, ::Pair),
    ) { uiState, runtimeState, sessions, models, modelSelection ->
        uiState.copy(
            auth = runtimeState,
            permissionMode = sessions,
            systemPromptPresets = models,
            systemPromptId = modelSelection.first,
            sessionSystemPromptIds = modelSelection.second,
        )
    }.stateIn(scope, SharingStarted.Eagerly, ClaudeCodeUiState())
    /**
     * Both job fields are declared before init, so they are already null when init calls
     * startJobIfIdle.
     */
    var titleJob: Job? = null
    var activeJob: Job? = null

    init {
        startJobIfIdle()
    }

    suspend fun awaitUpdate() {
        // Suspends the caller until AwaitUpdateWork finishes on the IO dispatcher.
        withContext(Dispatchers.IO) {
            AwaitUpdateWork(this@ChatController)(this)
        }
    }

    /**
     * The combine in state overwrites auth, the permission mode and the system prompt fields with
     * the sign-in status and the provider's values.
     */
    fun updateState(auth: AuthState) {
        mutableState.value = mutableState.value.copy(
            auth = auth,
        )
    }

    /**
     * If either titleJob or activeJob is still active, no new StartupJob is launched. Otherwise
     * activeJob is replaced with the newly launched job.
     */
    fun startJobIfIdle() {
        if (titleJob?.isActive == true) {
            return
        }
        if (activeJob?.isActive == true) {
            return
        }
        activeJob = scope.launch {
            StartupJob(this@ChatController)(this)
        }
    }

    /**
     * A null title stores sessionId (a system prompt preset id) as the global selection and
     * persists it. Otherwise, under provider.lock, the session keyed by title gets that preset
     * id when findSchedule finds it, or null, and the sessions are then saved.
     */
    fun applyTitle(sessionId: String?, title: String?) {
        val provider = store
        if (title == null) {
            val models = provider.defaultModel
            models.selection.value = sessionId
            models.persist()
        } else {
            synchronized(provider.lock) {
                val entry = provider.sessions[title]
                if (entry != null) {
                    provider.sessions[title] = entry.copy(
                        promptId = if (sessionId != null && provider.defaultModel.findSchedule(sessionId) != null) sessionId else null,
                    )
                    provider.saveSessions()
                }
            }
        }
    }

    // ChatController: the members the connection screen and the install task call
    val uiState: StateFlow<ClaudeCodeUiState> get() = state

    /** Installs the CLI (again when force is set) as the launcher's exclusive "claude-install" work. */
    suspend fun runClaudeInstall(force: Boolean) = coroutineScope { ClaudeInstallTask(this@ChatController, force)(this) }

    /**
     * Shows the install as running, installs through the provider, then reads the CLI's state
     * again, which shows the installed version or, after a failure, the failure's message.
     */
    suspend fun installClaude(scope: CoroutineScope, force: Boolean) {
        mutableState.value = mutableState.value.copy(install = CliInstalling(0))
        val result = withContext(Dispatchers.IO) { store.install(InstallRequest(force)) }
        mutableState.value = mutableState.value.copy(install = QuestionItem.Idle)
        awaitUpdate()
        result.onFailure { mutableState.value = mutableState.value.copy(install = FailedResult2(it.message ?: preferences.defaultErrorMessage())) }
    }

    /**
     * Shows the removal as running, removes Claude Code from the runtime's rootfs and metadata
     * (RuntimeEnvironmentAction), then reads the CLI's state again; a failed removal is shown as
     * the removal's error.
     */
    suspend fun uninstallClaude(scope: CoroutineScope) {
        mutableState.value = mutableState.value.copy(removal = AgentRemoval(removing = true))
        val error = try {
            withContext(Dispatchers.IO) { RuntimeEnvironmentAction(env, app.agent.Agent.CLAUDE_CODE, 1)() }
            null
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            e.message ?: "Could not remove Claude Code"
        }
        mutableState.value = mutableState.value.copy(removal = AgentRemoval(error = error))
        awaitUpdate()
    }

    // The install step that DispatchingAction kind 25 posts while an agent is set up
    /** Shows [step] as the install progress of the screen. */
    fun post(step: QuestionItem) {
        mutableState.value = mutableState.value.copy(install = step)
    }

    // The names the update job (UpdateClaudeJob) uses for the screen state and posting a step
    internal val _uiState: MutableStateFlow<ClaudeCodeUiState> get() = mutableState

    fun execute(step: QuestionItem) = post(step)
}
