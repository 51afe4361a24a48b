/*
 * Backs the connection and workspace screen by merging connection profiles, the current selection,
 * sessions, shell state, the active chat state, pending path edits and folder-picker state into
 * one eagerly shared StateFlow. It also exposes actions that edit stored profiles and paths or
 * drive the active chat session's command runner. Path lists are read from PreferenceStore rather
 * than observed, so a counter bumped every three seconds, and after each path edit, makes the
 * combined state recompute. Runner actions change shared runner fields under runner.lock and bump
 * its generation, so stale restart, flush or write work can tell it has been superseded.
 */
package app.workspace

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.runtime2.AuthLogoutRunner
import app.runtime2.AwaitingBrowserState
import app.runtime2.ChatController
import app.runtime2.ClaudeUpdateLauncher
import app.runtime2.ClaudeCodeUiState
import app.chat.FailedState
import app.chat.Idle
import app.runtime2.PermissionMode
import app.chat.RuntimeBridge
import app.chat.RuntimeManager
import app.chat.StoppedState
import app.runtime2.VerifyingState
import app.connection.ConnectionRepository
import app.connection.ConnectionStatus
import app.chat.normalizePath
import app.prefs.PreferenceStore
import app.prefs.connectionJson
import app.session.SessionManager
import com.dalvaro.andcode.core.api.OpenCodeHealth
import com.dalvaro.andcode.core.api.ProtocolDetectingOpenCodeApi
import com.dalvaro.andcode.core.storage.DeviceStorage
import com.dalvaro.andcode.data.connection.ConnectionProfile
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import java.io.File

class ConnectionViewModel internal constructor(
    private val connectionRepository: ConnectionRepository,
    private val sessionManager: SessionManager,
    private val shellHost: RuntimeManager,
    internal val preferences: RuntimeBridge,
    private val profileStore: PreferenceStore,
    private val filesDir: File,
    private val invalidProfileMessage: String,
    internal val activeSession: ChatController? = null,
) : ViewModel() {
    /**
     * Function reference, so each call reads the current device storage mounts instead of a
     * snapshot taken at construction.
     */
    internal val mountsProvider = DeviceStorage::mounts
    /**
     * The picker browses a root file system kept in environment/rootfs under the parent of
     * filesDir.
     */
    internal val rootFileSystem = WorkspaceFiles(
        filesDir,
        File(filesDir.absoluteFile.parentFile, "environment/rootfs"),
        mountsProvider,
    )
    /**
     * The value carries no meaning; each increment just makes the combined screen state recompute
     * and re-read the stored path lists.
     */
    private val refreshCounter = MutableStateFlow(0)
    /**
     * Without an active session the screen sees one default chat UI state that never changes.
     */
    private val activeStateFlow = activeSession?.uiState
        ?: MutableStateFlow<ClaudeCodeUiState>(ClaudeCodeUiState())

    /**
     * Only removeServerPath writes here, recording each path it removed.
     */
    internal val pendingChanges = MutableStateFlow(WorkspaceDetailsState())
    internal val pickerState = MutableStateFlow(FolderPickerState())

    // The names ServiceActionHandler (the folder picker's add and the local runtime's actions) reads.
    val pathState: MutableStateFlow<FolderPickerState> get() = pickerState
    val runtimeClient: RuntimeBridge get() = preferences

    /** The connections and the path store under the names SessionStateContinuation's connection case reads. */
    val connections: ConnectionRepository get() = connectionRepository
    internal val store: PreferenceStore get() = profileStore

    /** Adds the picked folder to the working folders. */
    fun addPathToHistory(path: String) = addWorkingDir(path)

    /** Re-reads the folder lists the screen shows. */
    fun resetListing() = refreshCounter.update { it + 1 }

    /**
     * combine takes at most five flows with a typed lambda, so the four local flows are joined
     * first and packed into a Triple that the outer lambda destructures, ignoring the counter's
     * value. Eager start keeps the state hot from construction until viewModelScope is cancelled.
     */
    val connectionScreenState: StateFlow<ConnectionScreenState> =
        combine(
            connectionRepository.profileList,
            connectionRepository.selection,
            sessionManager.sessionEntriesFlow,
            shellHost.state,
            combine(
                refreshCounter,
                activeStateFlow,
                pendingChanges,
                pickerState,
            ) { _, active, pending, picker ->
                Triple(active, pending, picker)
            },
        ) { profiles, selection, sessions, shell, (active, pending, picker) ->
            ConnectionScreenState(
                profiles,
                profileStore.customPaths,
                profileStore.serverPaths,
                selection.selectedProfile,
                sessions,
                selection.status,
                shell.isRunning,
                shell.error,
                active,
                pending,
                picker,
            )
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = ConnectionScreenState(
                emptyList(),
                emptyList(),
                emptyList(),
                null,
                emptyList(),
                ConnectionStatus.Disconnected,
                false,
                null,
                ClaudeCodeUiState(),
                WorkspaceDetailsState(),
                FolderPickerState(),
            ),
        )

    /**
     * Ticks the counter every 3 seconds for the ViewModel's lifetime, so path preferences changed
     * elsewhere show up without a flow to observe.
     */
    init {
        viewModelScope.launch {
            while (true) {
                refreshCounter.update { value -> value + 1 }
                delay(3000)
            }
        }
    }

    /**
     * Moves a path from the server list to the custom list. It is always dropped from serverPaths
     * but appended to customPaths only when absent, so repeated calls leave one copy.
     */
    fun addWorkingDir(serverPath: String) {
        val remaining = profileStore.serverPaths.filter { entry -> entry != serverPath }
        profileStore.serverPaths = remaining
        val paths = profileStore.customPaths.toMutableList()
        if (!paths.contains(serverPath)) {
            paths.add(serverPath)
            profileStore.customPaths = paths
        }
        // Forces an immediate recompute instead of waiting up to 3 seconds for the next tick.
        refreshCounter.update { value -> value + 1 }
    }

    /**
     * Clears the output, returns the runner to Idle, then restarts its command in the runner's
     * scope. It does nothing without an active session or while the runner is in
     * AwaitingBrowserState.
     */
    fun restartSession() {
        val chat = activeSession ?: return
        val runner = chat.settings.auth
        // Bumping the generation under the lock marks any earlier restart, flush or write as
        // stale. The new token is handed to restartCommand so it can check that it is still
        // current.
        val entry = synchronized(runner.lock) {
            if (runner.state.value is AwaitingBrowserState) return
            runner.generation += 1
            val token = runner.generation
            val stopped = runner.newStoppedWork()
            runner.output.setLength(0)
            runner.state.value = Idle
            stopped to token
        }
        // Previous work is stopped outside the lock, so a slow stop never blocks other holders of
        // runner.lock.
        entry.first.stop()
        val generation = entry.second
        val job = runner.scope.launch {
            runner.restartCommand(generation)
        }
        // Another restart or disconnect may have bumped the generation during the launch, so the
        // job is recorded only if it is still current and is cancelled otherwise. Example: token 5
        // is launched, a disconnect moves the generation to 6, and the job is cancelled.
        synchronized(runner.lock) {
            if (generation == runner.generation) {
                runner.restartJob = job
            } else {
                job.cancel()
            }
        }
    }

    /**
     * Shows the loading state for the normalized path at once, then fills in its directory list
     * when listing completes.
     */
    fun navigateTo(path: String) {
        val normalized = normalizePath(path)
        pickerState.update { state ->
            state.copy(path = normalized, isLoading = true)
        }
        viewModelScope.launch {
            syncPicker(this@ConnectionViewModel, normalized)
        }
    }

    /**
     * Supersedes any running work by bumping the generation and marks the runner StoppedState. It
     * stops the old work after leaving the lock.
     */
    fun disconnectSession() {
        val chat = activeSession ?: return
        val runner = chat.settings.auth
        val stopped = synchronized(runner.lock) {
            runner.generation += 1
            val stopped = runner.newStoppedWork()
            runner.state.value = StoppedState
            stopped
        }
        stopped.stop()
    }

    /** Signs the Claude Code CLI out (`claude auth logout`), then shows it signed out (AuthLogoutRunner). */
    fun signOutClaude() {
        val chat = activeSession ?: return
        viewModelScope.launch(Dispatchers.IO) { AuthLogoutRunner(chat).run() }
    }

    // Android-setup route: the full development tools (git and the build tools Claude Code uses) in the
    // runtime's rootfs, as the sign-in screen's install row asks for them; a failed install shows as the
    // local runtime's failed "development-tools-install" step.
    fun installDevelopmentTools(app: com.dalvaro.andcode.AndCodeApplication, toolsActive: Boolean, lastInstallFailed: Boolean) {
        if (!toolsActive) app.localRuntime.installDevelopmentTools()
    }

    /** Updates the Claude Code CLI as the launcher's exclusive "claude-update" work (ClaudeUpdateLauncher). */
    fun updateClaudeCode() {
        val chat = activeSession ?: return
        chat.scope.launch(Dispatchers.IO) { ClaudeUpdateLauncher(chat)(this) }
    }

    // The Claude Code settings page's actions (AppNavGraphBuilder), on the active chat's controller
    fun installClaudeCode() = connectSession(false)

    fun beginClaudeSignIn() = restartSession()

    fun submitClaudeSignInCode(code: String) = sendCommand(code)

    fun cancelClaudeSignIn() = disconnectSession()

    /** Reads the CLI's install and sign-in state again. */
    fun refreshClaudeCode() {
        val chat = activeSession ?: return
        chat.scope.launch { chat.awaitUpdate() }
    }

    fun uninstallClaudeCode() {
        val chat = activeSession ?: return
        chat.scope.launch { chat.uninstallClaude(this) }
    }

    /** Makes [presetId] the system prompt preset of new Claude Code chats. */
    fun selectClaudeSystemPrompt(presetId: String) {
        activeSession?.applyTitle(presetId, null)
    }

    /** Saves a preset (SessionCallback kind 7: a built-in or unknown id is saved as a new preset). */
    fun saveClaudeSystemPromptPreset(name: String, prompt: String, presetId: String?) {
        val chat = activeSession ?: return
        app.session.SessionCallback(7, chat)(name, prompt, presetId)
    }

    /** Removes a saved preset (built-ins stay); when it was the selected one, no preset is selected. */
    fun deleteClaudeSystemPromptPreset(presetId: String) {
        val store = activeSession?.settings?.presetStore ?: return
        @Suppress("UNCHECKED_CAST")
        val presets = store.presets as MutableStateFlow<List<app.runtime2.SystemPromptPreset>>
        presets.update { list -> list.filterNot { it.id == presetId && !it.builtIn } }
        if (store.selection.value == presetId) store.selection.value = null
        store.persist()
    }

    /**
     * Starts the install on the IO dispatcher unless the job held in titleJob is still active, so
     * repeated calls don't start a second run.
     */
    fun connectSession(force: Boolean) {
        val chat = activeSession ?: return
        val job = chat.titleJob
        if (job == null || !job.isActive) {
            chat.titleJob = chat.scope.launch(Dispatchers.IO) {
                chat.runClaudeInstall(force)
            }
        }
    }

    /**
     * Opens the picker at root. If the rootfs directory is missing, the picker opens in the
     * unavailable state and skips listing. Device storage counts as available when either mount is
     * present.
     */
    fun updateFolderPicker() {
        val mounts = mountsProvider()
        val hasExternalStorage = mounts.sdcardMount != null || mounts.storageMount != null
        if (!rootFileSystem.rootDir.isDirectory) {
            pickerState.value = FolderPickerState(
                visible = true,
                unavailable = true,
                deviceStorageAvailable = hasExternalStorage,
            )
            return
        }
        pickerState.value = FolderPickerState(
            visible = true,
            path = "/",
            deviceStorageAvailable = hasExternalStorage,
        )
        navigateTo("/")
    }

    /**
     * Order matters: profiles are refreshed first so the active state is resolved against the new
     * list, then sessions reload, then the active session may start its job.
     */
    fun reloadProfiles() {
        connectionRepository.profiles.value = connectionRepository.currentProfiles()
        val resolvedState = connectionRepository.resolveActive(connectionRepository.profiles.value)
        connectionRepository.activeSessionState.value = resolvedState
        sessionManager.reloadSessions()
        activeSession?.startJobIfIdle()
    }

    /**
     * Reverse of addWorkingDir: the path leaves customPaths, joins serverPaths only once because
     * of distinct, and is recorded in pendingChanges.
     */
    fun removeServerPath(serverPath: String) {
        profileStore.customPaths = profileStore.customPaths.filter { entry -> entry != serverPath }
        profileStore.serverPaths = (profileStore.serverPaths + serverPath).distinct()
        pendingChanges.update { state ->
            state.copy(removedServerPaths = state.removedServerPaths + serverPath)
        }
        refreshCounter.update { value -> value + 1 }
    }

    /**
     * Upserts a valid profile: a stored profile with the same id is dropped, the new one is
     * appended, and the whole list is written back as JSON. The profile also becomes the selected
     * connection if none was selected. Invalid forms are ignored.
     */
    fun saveProfile(form: ConnectionForm, selectNewSession: Boolean) {
        if (!form.isValid()) return
        val repo = connectionRepository
        val profile = form.toProfile()
        val store = repo.store
        // Captured before the write, so the selection choice below compares against the selection
        // that existed before saving.
        val previousId = store.selectedConnection

        synchronized(store) {
            val filtered = store.connections.filter { it.id != profile.id }
            val updated = filtered + profile
            store.prefs.edit()
                .putString(
                    "connections",
                    connectionJson.encodeToString(
                        ListSerializer(ConnectionProfile.serializer()),
                        updated
                    )
                )
                .apply()
            if (store.selectedConnection.isNullOrBlank()) {
                store.prefs.edit().putString("selected_connection", profile.id).apply()
            }
        }

        repo.profiles.value = repo.currentProfiles()
        // Selects the saved profile when asked to, when it was already selected, or when nothing
        // was selected. Otherwise the current selection is kept and only the active state is
        // re-resolved. Example: previousId is b and saving a without selectNewSession keeps b.
        when {
            selectNewSession -> repo.selectProfile(profile.id)
            previousId == profile.id -> repo.selectProfile(profile.id)
            previousId == null -> repo.selectProfile(profile.id)
            else -> repo.activeSessionState.value = repo.resolveActive(repo.profiles.value)
        }
        sessionManager.reloadSessions()
    }

    /**
     * Sets the default permission mode in memory and in the permission mode file. When a directory
     * is given, it also applies the mode to that directory's saved session.
     */
    fun setTerminalMode(mode: PermissionMode, selectedDir: String?) {
        val chat = activeSession ?: return
        val store = chat.store
        store.permissionModeFlow.value = mode

        // File write failures are swallowed; the in-memory value set above is kept regardless.
        runCatching {
            store.permissionModeFile.parentFile?.mkdirs()
            store.permissionModeFile.writeText(mode.wireName)
        }

        val target = selectedDir ?: return
        synchronized(store.lock) {
            // A directory with no session returns without saving.
            val session = store.sessions[target] ?: return
            store.sessions[target] = session.copy(permissionMode = mode.wireName)
            store.saveSessions()
        }
    }

    /**
     * Writes one trimmed, newline-terminated line to the running process and switches the runner
     * to VerifyingState. A flush job keyed to the current generation handles the output. Blank
     * input, or no process, does nothing.
     */
    fun sendCommand(code: String) {
        val chat = activeSession ?: return
        val runner = chat.settings.auth
        val value = code.trim()
        if (value.isEmpty()) return
        val process: Process
        val generation: Long
        synchronized(runner.lock) {
            process = runner.process ?: return
            runner.state.value = VerifyingState("")
            runner.pendingInput = value
            runner.inputSent = false
            // Records where this command's output begins in the shared output buffer.
            runner.outputStart = runner.output.length
            generation = runner.generation
            // Keeps a single flush job by cancelling the previous one before the new one starts.
            runner.flushJob?.cancel()
            runner.flushJob = runner.scope.launch {
                runner.flushCache(generation)
            }
        }
        // The write happens outside the lock, so a blocking pipe doesn't hold runner.lock.
        // Cancellation is rethrown rather than reported as a failure.
        val failure = try {
            process.outputStream.write((value + "\n").toByteArray(Charsets.UTF_8))
            process.outputStream.flush()
            null
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            error
        }
        if (failure != null) {
            synchronized(runner.lock) {
                // Failure is reported only if no restart, disconnect or newer process has replaced
                // this one in the meantime; otherwise the error belongs to stale work and is
                // dropped.
                if (generation == runner.generation && runner.process == process) {
                    runner.state.value = FailedState(
                        failure.message ?: runner.resources.codeSubmitFailed(),
                        runner.output.toString(),
                    )
                }
            }
        }
    }

    /**
     * Invalid forms fail with invalidProfileMessage before any request is made. Otherwise a
     * protocol-detecting client is built from the form's profile and queried, and any exception
     * comes back as a failed Result.
     */
    suspend fun checkHealth(form: ConnectionForm): Result<OpenCodeHealth> {
        return runCatching {
            require(form.isValid()) { invalidProfileMessage }
            val api = ProtocolDetectingOpenCodeApi(form.toProfile())
            api.health()
        }
    }

    // Workspace: the names the settings actions use for the folder edits
    internal val folderState: MutableStateFlow<WorkspaceDetailsState> get() = pendingChanges

    suspend fun deleteLocalFolder(path: String, folder: File) = removeFolder(this, path, folder)

    // Workspaces route: the connection screen's callbacks
    val combinedState: StateFlow<ConnectionScreenState> get() = connectionScreenState

    /** Makes the profile with [id] the chosen connection, or else the registered runtime [id] the chat's backend; its sessions load. */
    fun selectRuntime(id: String) {
        connectionRepository.selectRuntime(id)
        sessionManager.reloadSessions()
    }

    /** Removes the saved profile with [id]; a removed selection falls back to the first profile left. */
    fun deleteConnection(id: String) {
        val store = connectionRepository.store
        synchronized(store) {
            val remaining = store.connections.filter { it.id != id }
            store.prefs.edit()
                .putString("connections", connectionJson.encodeToString(ListSerializer(ConnectionProfile.serializer()), remaining))
                .apply()
            if (store.selectedConnection == id) store.prefs.edit().remove("selected_connection").apply()
        }
        reloadProfiles()
    }

    /** Checks the chosen profile's server and shows it connected or disconnected by the answer. */
    fun testConnection() {
        val profile = connectionScreenState.value.selectedProfile ?: return
        viewModelScope.launch {
            val form = ConnectionForm(profile.id, profile.name, profile.baseUrl, profile.username, profile.password.orEmpty())
            val healthy = checkHealth(form).isSuccess
            connectionRepository.activeSessionState.update {
                it.copy(status = if (healthy) ConnectionStatus.Connected else ConnectionStatus.Disconnected)
            }
        }
    }

    fun refresh() = reloadProfiles()

    fun openFolderPicker() = updateFolderPicker()

    fun browseFolderInto(name: String) = navigateTo(pickerState.value.path.trimEnd('/') + "/" + name)

    fun browseFolderUp() = navigateTo(pickerState.value.path.trimEnd('/').substringBeforeLast('/', "").ifEmpty { "/" })

    fun dismissFolderPicker() {
        pickerState.value = FolderPickerState()
    }

    /** Storage access was granted or taken back: the open picker lists its roots again. */
    fun onDeviceStorageAccessChanged(granted: Boolean) {
        if (pickerState.value.visible) updateFolderPicker()
    }

    fun removeProject(path: String) = removeServerPath(path)

    /** Deletes the project's folder on this device; a failure stays listed until dismissed. */
    fun deleteProjectFiles(path: String) {
        val folder = rootFileSystem.resolveRoot(path) ?: return
        pendingChanges.update { it.copy(selected = it.selected + path) }
        viewModelScope.launch { deleteLocalFolder(path, folder) }
    }

    fun dismissDeleteFailure(path: String) {
        pendingChanges.update { it.copy(failed = it.failed - path) }
    }

    // settings2 actions: the names ActionDispatcher's connection and folder kinds use
    internal val repository: ConnectionRepository get() = connectionRepository
    internal val chatController: ChatController? get() = activeSession
    internal val workspaceSession: ConnectionViewModel get() = this
    internal val state: StateFlow<ConnectionScreenState> get() = connectionScreenState
    internal val workspaceHostDir: File get() = rootFileSystem.workspaceDir
    internal val browserState: StateFlow<FolderPickerState> get() = pickerState
    fun removeFolder(path: String) = removeServerPath(path)
    fun refreshFolders() = reloadProfiles()
    fun openFolder(path: String) = navigateTo(path)
    /** The local runtime's status now (the storage-access action restarts a ready runtime). */
    internal val runtimeStatus: app.runtime.RuntimeStatus get() = shellHost.status
}
