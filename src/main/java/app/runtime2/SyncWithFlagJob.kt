/*
 * Runs the coordinator's readiness check with the given force flag and ignores anything it throws.
 */
package app.runtime2

import kotlinx.coroutines.CoroutineScope

class SyncWithFlagJob(
    private val scope: CoroutineScope?,
    private val worker: AgentCoordinator,
    private val force: Boolean
) : suspend (CoroutineScope) -> Unit {
    /** The launch-block form (AgentCoordinator's init, AppStartupLauncher): the last argument is the unused continuation. */
    constructor(worker: AgentCoordinator, force: Boolean, completion: Any?) : this(null, worker, force)

    override suspend fun invoke(p1: CoroutineScope) = run()

    suspend fun run() {
        try {
            worker.checkReady(force)
        } catch (_: Throwable) {
        }
    }
}

/** The job's name where the coordinator launches it. */
typealias SyncWithFlag = SyncWithFlagJob
