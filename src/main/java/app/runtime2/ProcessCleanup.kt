/*
 * Under the manager's mutex, clears the running-process slot for a finished process.
 */
package app.runtime2

import kotlinx.coroutines.sync.withLock

/**
 * Clears [ProcessManager.runningProcess] if it still refers to [process].
 */
private suspend fun cleanupProcess(runtime: ProcessManager, process: Process) {
    runtime.mutex.withLock {
        // Comparing first keeps a newer process already in the slot from being cleared.
        if (runtime.runningProcess?.process == process) {
            runtime.runningProcess = null
        }
    }
}
