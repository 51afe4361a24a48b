/*
 * Starts UpdateClaudeJob through the controller's launcher under the exclusive type key
 * "claude-update".
 */
package app.runtime2

import kotlinx.coroutines.CoroutineScope

class ClaudeUpdateLauncher(
    private val project: ChatController,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        project.launcher.runExclusive(
            type = "claude-update",
            job = UpdateClaudeJob(project, null),
        )
    }
}
