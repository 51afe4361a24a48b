/*
 * Runs the Claude installation with the given scope and force flag inside the launcher's
 * runExclusive block keyed "claude-install".
 */
package app.runtime2

import kotlinx.coroutines.CoroutineScope

internal class ClaudeInstallTask(private val service: ChatController, private val force: Boolean) {
    suspend operator fun invoke(input: CoroutineScope) {
        service.launcher.runExclusive("claude-install") {
            service.installClaude(input, force)
        }
    }
}
