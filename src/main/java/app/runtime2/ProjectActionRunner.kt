/*
 * Runs a command line in a project directory through the launcher and returns its exit status with
 * size-bounded output. The process starts under the launcher's read lock. A MultiActionTask on a
 * daemon thread then feeds output to the buffer and listener while the coroutine waits up to
 * timeoutMillis. A start error becomes StartFailed, a null process Unavailable, and a timeout
 * NoExitCode after termination.
 */
package app.runtime2

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withTimeoutOrNull

class ProjectActionRunner(
    private val launcher: ProcessLauncher,
    private val projectPath: String,
    private val commandLine: String,
    private val listener: (chunk: String) -> Unit,
) {
    suspend fun run(): ActionResult {
        val collector =
            BoundedTextBuffer(
                maxSize = launcher.maxOutputBytes,
            )
        val process =
            try {
                launcher.startLock.readLocked {
                    launcher.execute(
                        projectPath = projectPath,
                        commandLine = commandLine,
                    )
                }
            } catch (e: CancellationException) {
                // Cancellation is an Exception subtype, so it is rethrown here before the general
                // catch can turn it into StartFailed.
                throw e
            } catch (e: Exception) {
                return ActionResult(
                    status = ActionStatus.StartFailed(reason = e.message),
                    output = "",
                    truncated = false,
                )
            } ?: return ActionResult(status = ActionStatus.Unavailable, output = "", truncated = false)

        val reader =
            Thread(
                MultiActionTask(
                    launcher,
                    process,
                    collector,
                    listener,
                ),
            ).apply {
                // Daemon, so a stuck reader cannot keep the JVM alive.
                isDaemon = true
                name = "project-action-output"
            }
        reader.start()

        return try {
            val exitCode =
                withTimeoutOrNull(launcher.timeoutMillis) {
                    runInterruptible(Dispatchers.IO) {
                        process.waitFor()
                    }
                }
            // withTimeoutOrNull gives null on timeout, so the process is terminated before the
            // reader is joined.
            if (exitCode == null) {
                launcher.terminateProcess(process)
            }
            runInterruptible {
                reader.join()
            }

            val status = if (exitCode != null) ActionStatus.ExitedState(code = exitCode) else ActionStatus.NoExitCode
            ActionResult(
                status = status,
                output = synchronized(collector) { collector.buffer.toString() },
                truncated = collector.truncated,
            )
        } finally {
            // Also runs on cancellation or a failed join, so the child process does not outlive
            // the call.
            if (process.isAlive) {
                launcher.terminateProcess(process)
            }
        }
    }
}
