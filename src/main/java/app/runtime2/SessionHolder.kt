/*
 * Holds what a Codex session works with: the ProcessManager that runs the app-server and the
 * workspace's shell commands (callers name it processManager, manager and shell), and the
 * workspace's files (workspaceFiles, fileLineCounter). removeProviderAuth signs the app-server's
 * account out.
 */
package app.runtime2

import app.workspace.WorkspaceFiles

class SessionHolder(
    @JvmField val processManager: ProcessManager,
    @JvmField val workspaceFiles: WorkspaceFiles,
) {
    @JvmField val manager: ProcessManager = processManager

    val shell: ProcessManager get() = processManager

    val fileLineCounter: WorkspaceFiles get() = workspaceFiles

    /** Signs out of the OpenAI account the app-server uses (Codex has that one provider). */
    suspend fun removeProviderAuth(providerId: String?) {
        processManager.connect().sendRequest("account/logout", null)
    }
}
