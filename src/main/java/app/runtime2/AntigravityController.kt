/*
 * Holds the Antigravity settings card's state: install and removal jobs and progress callbacks
 * replace it with new copies, the card reads it as uiState. Its buttons start the Antigravity jobs
 * (AntigravityInstallJob, runAntigravityUpdate, AntigravityRemovalJob, LoginAttemptRunner) in the
 * controller's own scope, over the installer's runtime ([environment]) and the Antigravity backend.
 */
package app.runtime2

import app.agent.Agent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AntigravityController internal constructor(
    internal val provider: AntigravityProvider,
    internal val environment: AdbConnector,
    internal val updateRunner: RuntimeWork,
) {
    val state = MutableStateFlow(AntigravityControllerState())

    /** The progress callbacks' name for [state]. */
    val uiState: MutableStateFlow<AntigravityControllerState> get() = state

    /** The permission mode the chat screen picks: of [sessionId]'s chat, or (null) the default one. */
    fun setMode(mode: PermissionMode, sessionId: String?) = provider.setMode(mode, sessionId)

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** The runtime work the install runs as ("antigravity-install"): the same as the update's. */
    internal val permissionMode: RuntimeWork get() = updateRunner

    /** The removal job's names for the backend: its store (the agy sessions) and its availability. */
    internal val store: AntigravityProvider get() = provider
    internal val host: AntigravityProvider get() = provider

    init {
        scope.launch { BackgroundTask(this@AntigravityController).run(this) }
        // Each state the jobs set keeps the backend's permission mode.
        scope.launch {
            kotlinx.coroutines.flow.combine(state, provider.permissionMode) { s, m -> s to m }.collect { (s, m) -> if (s.mode != m) state.update { it.copy(mode = m) } }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun install() {
        state.value = AntigravityControllerState(isInstalling = true)
        scope.launch(block = AntigravityInstallJob(this, null, false, null) as suspend CoroutineScope.() -> Unit)
    }

    /** Installs the latest release over the installed agy, whose version is the update's tag. */
    fun update() {
        scope.launch { runAntigravityUpdate(this@AntigravityController, provider.store.readAgyVersion().orEmpty()) }
    }

    /**
     * Downloads and installs the release unless it is version [tag] (the installed one), then reads
     * the installed agy again; a failure becomes the Failed progress state.
     */
    internal suspend fun applyUpdate(scope: CoroutineScope, tag: String) {
        state.value = AntigravityControllerState(isInstalling = true)
        runCatching {
            LinuxEnvironment.installAntigravity(environment, tag) { _, message ->
                state.value = AntigravityControllerState(isInstalling = true, progressLabel = message)
            }
        }.fold(
            onSuccess = {
                provider.cache.invalidate()
                provider.refresh()
                val version = provider.statusTracker.state.value?.label
                state.value = AntigravityControllerState(progressLabel = version, progressState = version?.let(::InstallProgressLabel) ?: InstallProgressNone)
            },
            onFailure = { state.value = AntigravityControllerState(progressState = Failed(it.message ?: "Update failed")) },
        )
    }

    /** Removes agy and its environment from the runtime, then the removal job stops what ran there. */
    fun uninstall() {
        state.value = state.value.copyState(removal = AgentRemoval(removing = true))
        scope.launch {
            val removed = runCatching { withContext(Dispatchers.IO) { RuntimeEnvironmentAction(environment.environment, Agent.ANTIGRAVITY, 1)() } }
            removed.exceptionOrNull()?.let {
                state.value = state.value.copyState(removal = AgentRemoval(error = it.message ?: "Could not remove Antigravity"))
                return@launch
            }
            AntigravityRemovalJob(this, this@AntigravityController).run()
        }
    }

    /** Starts agy's sign-in in the runtime; its output and the page to open go to the sign-in state (WorkspaceManager.state). */
    fun beginAuth() {
        val manager = provider.store.workspaces
        val attempt = manager.begin()
        scope.launch { LoginAttemptRunner(manager, attempt).run() }
    }

    /** Hands the code the sign-in page showed to the running sign-in, then waits for agy to find the account. */
    fun submitAuthCode(code: String) {
        val manager = provider.store.workspaces
        val attempt = manager.submitCode(code) ?: return
        scope.launch { manager.awaitSignIn(attempt) }
    }

    fun cancelAuth() {
        provider.store.workspaces.stop()
    }

    /** agy keeps its sign-in itself and has no sign-out command: ends any sign-in and shows none. */
    fun logout() {
        provider.store.workspaces.stop()
    }

    /** Reads again, in the background, whether agy is installed and signed in (ToggleActionReference kind 1). */
    fun syncAgents(agents: Set<app.agent.Agent>, forceRefresh: Boolean) {
        scope.launch { refreshAvailability(this@AntigravityController) }
    }

    companion object {
        /** Reads again whether agy is installed, and its version (BackgroundTask). */
        suspend fun refreshAvailability(owner: AntigravityController) {
            owner.provider.refresh()
            owner.provider.store.workspaces.refresh()
        }
    }
}
