/*
 * Runs the controller's Claude uninstall as the launcher operation "claude-uninstall", passing
 * this scope along.
 */
package app.runtime2

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.uninstallJob(controller: ChatController) {
    controller.launcher.runExclusive("claude-uninstall") { controller.uninstallClaude(this@uninstallJob) }
}
