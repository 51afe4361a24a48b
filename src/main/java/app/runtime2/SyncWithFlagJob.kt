/*
 * Runs the coordinator's readiness check with the given force flag and ignores anything it throws.
 */
package app.runtime2

import kotlinx.coroutines.CoroutineScope

class SyncWithFlagJob(
    private val scope: CoroutineScope,
    private val worker: AgentCoordinator,
    private val force: Boolean
) {
    suspend fun run() {
        try {
            worker.checkReady(force)
        } catch (_: Throwable) {
        }
    }
}
