/*
 * Holds a stopped session's jobs and process; stop cancels each job, then force-kills the process
 * if it is still alive.
 */
package app.runtime2

import kotlinx.coroutines.Job

data class StoppedWork(
    val process: Process?,
    val readerJob: Job?,
    val lookupJob: Job?,
    val verifyTimeoutJob: Job?
) {

    fun stop() {
        verifyTimeoutJob?.cancel(null)
        lookupJob?.cancel(null)
        readerJob?.cancel(null)
        process?.let {
            if (it.isAlive) {
                it.destroyForcibly()
            }
        }
    }
}
