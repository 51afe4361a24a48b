/*
 * Prepares a project's workspace through the process manager, falling back to /workspace when no
 * path is given.
 */
package app.runtime2

class WorkspaceSetupJob(
    private val provider: SessionHolder,
    private val projectId: String,
    private val workspacePath: String?
) {
    suspend fun run(): Any? {
        val path = workspacePath ?: "/workspace"
        return provider.processManager.prepare(projectId, path)
    }
}
