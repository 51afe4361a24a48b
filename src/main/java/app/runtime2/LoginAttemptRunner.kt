/*
 * Runs one connect attempt through WorkspaceManager.runAttempt for the given manager.
 */
package app.runtime2

class LoginAttemptRunner(
    private val manager: WorkspaceManager,
    private val attempt: ConnectTask,
) {
    suspend fun run() {
        WorkspaceManager.runAttempt(manager, attempt)
    }
}
