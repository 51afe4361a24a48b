/*
 * Holds settings for launching processes in a runtime directory: a 600-second default timeout, a
 * 200,000-byte output cap, an IO dispatcher, a nanosecond clock and a process handler. The
 * companion stops a process in three steps: it runs the handler, force-kills the process, then
 * waits up to two seconds.
 */
package app.runtime2

import app.bridge.DispatchTask
import app.dispatch.ApplicationSupplier
import app.runtime.DispatchFunction
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

private class ProcessLauncher(
    private val runtimeDirectory: File,
    private val stateStore: DispatchTask,
    private val notifier: ReadWriteLockGuard,
    private val outputSink: ApplicationSupplier,
    private val timeoutMillis: Long = 600_000L,
    private val maxOutputBytes: Int = 200_000,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val processHandler: (Process) -> Unit = KillProcessTreeRef.killer,
    private val clock: DispatchFunction = { System.nanoTime() },
) {
    companion object {
        // Lets the handler clean up first, then force-kills and briefly waits for the exit.
        private fun terminateProcess(launcher: ProcessLauncher, process: Process) {
            // runCatching ensures that a throwing handler still lets destroyForcibly run.
            runCatching { launcher.processHandler(process) }
            process.destroyForcibly()
            // The result of the wait is ignored, and interruption or other failures are swallowed,
            // so termination never throws.
            runCatching { process.waitFor(2, TimeUnit.SECONDS) }
        }
    }
}
