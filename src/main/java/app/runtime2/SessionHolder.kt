/*
 * Holds what a Codex session works with: the ProcessManager that runs the app-server and the
 * workspace's shell commands (callers name it processManager, manager, shell and source), and the
 * workspace's files (workspaceFiles, fileLineCounter). removeProviderAuth signs the app-server's
 * account out.
 */
package app.runtime2

import app.workspace.WorkspaceFiles
import com.dalvaro.andcode.core.api.OpenCodeFileChange
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

class SessionHolder(
    @JvmField val processManager: ProcessManager,
    @JvmField val workspaceFiles: WorkspaceFiles,
) {
    @JvmField val manager: ProcessManager = processManager

    val shell: ProcessManager get() = processManager

    val source: ProcessManager get() = processManager

    val fileLineCounter: WorkspaceFiles get() = workspaceFiles

    /** Signs out of the OpenAI account the app-server uses (Codex has that one provider). */
    suspend fun removeProviderAuth(providerId: String?) {
        processManager.connect().sendRequest("account/logout", null)
    }

    private val installation = MutableStateFlow<CodexInstallation?>(null)

    /** The Codex CLI as ensureSession last found it (AgentCoordinator reads session.stateView). */
    val session: SessionHolder get() = this

    /** The installed CLI and its version, or null while none was found. */
    val stateView: StateFlow<CodexInstallation?> = installation.asStateFlow()

    /** Looks up the installed CLI's version and keeps it in [stateView]. */
    suspend fun ensureSession() {
        installation.value = withContext(Dispatchers.IO) { processManager.version() }?.let(::CodexInstallation)
    }

    /**
     * The files changed in the workspace folder [directory] ("/workspace" when null), from git's
     * status and diff counts (GitChangeCollector): what a Codex session's diff shows.
     */
    suspend fun sessionDiff(sessionId: String?, directory: String?, messageId: String?): List<OpenCodeFileChange> =
        withContext(Dispatchers.IO) { GitChangeCollector(this@SessionHolder, directory ?: "/workspace").collect() }
}

/** An installed Codex CLI, as SessionHolder.stateView holds it. */
data class CodexInstallation(val version: String)
