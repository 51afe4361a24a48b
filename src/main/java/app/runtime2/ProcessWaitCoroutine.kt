/*
 * Waits for a process to exit and returns its exit code, letting coroutine cancellation interrupt
 * the blocking wait.
 */
package app.runtime2

import kotlinx.coroutines.runInterruptible

internal suspend fun processWaitCoroutine(process: Process) = runInterruptible {
        process.waitFor()
    }
