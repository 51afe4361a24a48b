/*
 * Holds CodexUiState in a MutableStateFlow and exposes it read-only through stateView.
 * Construction immediately launches a sync job in the given scope. setAgents marks installation as
 * in progress and then launches the installer. checkReady fills installed, version and signedIn
 * from the active session. Every update is a compareAndSet retry loop over copy, so concurrent
 * writers do not overwrite each other's fields.
 */
package app.runtime2

import app.runtime2.CodexInstallation as ActiveChatSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class AgentCoordinator(
    internal val repository: ProcessManager,
    internal val stateHolder: SessionHolder,
    internal val settings: AdbConnector,
    internal val sessionKey: String,
    internal val logger: RuntimeWork,
    @JvmField val scope: CoroutineScope,
) {
    private val state = MutableStateFlow(CodexUiState())
    val stateView: StateFlow<CodexUiState> = state.asStateFlow()

    /** The state under the name the install-progress callbacks update it by (SessionCallback kind 4). */
    internal val uiState: MutableStateFlow<CodexUiState> get() = state

    init {
        scope.launch(block = SyncWithFlag(this, false, null))
    }

    fun setAgents(agents: Set<Any>, force: Boolean) {
        // While an install state is already present, the call is ignored and no second installer
        // is launched.
        if (state.value.install is InstallingState) return
        while (true) {
            val v = state.value
            // If another writer changed the state first, the swap fails and the loop retries with
            // the fresh value.
            if (state.compareAndSet(v, v.copy(install = InstallingState(null, null)))) {
                // fallthrough to scope.launch
                break
            }
        }
        scope.launch { CodexInstallStarter(this@AgentCoordinator, agents.filterIsInstance<app.agent.Agent>().toSet(), force).start(this) }
    }

    /** The installer's progress callback: the install state becomes installing with [fraction] and [step]. */
    fun onInstallProgress(fraction: Float?, step: String?) {
        app.session.SessionCallback(4, this).invoke(fraction, step, null)
    }

    // Route "settings-agent-codex": the settings screen's actions.
    fun install() = setAgents(setOf(app.agent.Agent.CODEX), false)

    /** Installs the latest Codex over the installed one. */
    fun update() = setAgents(setOf(app.agent.Agent.CODEX), true)

    /** Rechecks the install and the sign-in in the background. */
    fun sync() {
        scope.launch(block = SyncWithFlag(this, true, null))
    }

    suspend fun refresh() = checkReady(true)

    // ToggleActionReference: the coordinator's scope and its recheck under the names the settings toggles use
    val scopeHolder: CoroutineScope get() = scope

    suspend fun refreshAgents(force: Boolean) = checkReady(force)

    /** Rechecks the version and the sign-in only (the android-setup route's providers refresh); the install is left as it is. */
    fun refreshProvidersOnly() {
        scope.launch { checkReady(true) }
    }

    /** Signs the running app-server out ("account/logout" drops its account and auth.json), then rechecks the sign-in. */
    fun signOut() {
        scope.launch {
            runCatching { repository.request("account/logout", null) }
            SyncWithFlag(this@AgentCoordinator, true, null).run()
        }
    }

    /** Removes the Codex binaries that the install put into the rootfs' usr/local/bin, then rechecks. */
    fun uninstall() {
        state.update { it.copy(removal = AgentRemoval(removing = true)) }
        scope.launch {
            val failure = runCatching {
                CodexInstaller.binaryNames.forEach { java.io.File(settings.rootfsDir, "usr/local/bin/$it").delete() }
            }.exceptionOrNull()
            state.update { it.copy(removal = AgentRemoval(error = failure?.message)) }
            SyncWithFlag(this@AgentCoordinator, false, null).run()
        }
    }

    suspend fun checkReady(force: Boolean) {
        stateHolder.ensureSession()
        val session = stateHolder.session.stateView.value as? ActiveChatSession
        val version = session?.version
        // With no active chat session or no version, the state is reset to not installed and
        // signed out, and the method stops there.
        if (version == null) {
            while (true) {
                val v = state.value
                if (state.compareAndSet(
                        v,
                        v.copy(
                            installed = false,
                            version = null,
                            signedIn = false,
                        ),
                    )
                ) {
                    return
                }
            }
        }
        // Only force queries the repository. Otherwise the previously known signedIn value is
        // kept.
        val signedIn =
            if (force) {
                repository.checkSignedIn()
            } else {
                state.value.signedIn
            }
        while (true) {
            val v = state.value
            if (state.compareAndSet(
                    v,
                    v.copy(
                        installed = true,
                        version = version,
                        signedIn = signedIn,
                    ),
                )
            ) {
                return
            }
        }
    }
}

/** The Codex install's outcome markers in CodexUiState.install (CodexInstallStarter). */
data object InstallSucceeded : ServiceMarker

typealias InstallFailed = Failed2

/** The Codex agent's controller, as SessionCallback's install-progress branch names it. */
typealias CodexController = AgentCoordinator
