/*
 * One run of RuntimeCommandRunner: the command text in a login shell inside the installed runtime's
 * rootfs through proot (in [workingDir] when given, else /root), stdout and stderr together, cut to
 * the runner's maxOutputLength; a run that outlasts [timeoutSeconds] is killed and gives exit code -1.
 */
package app.runtime2

import app.shared.ProcessFactory
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

class CommandExecution(
    private val timeoutSeconds: Long,
    private val runner: RuntimeCommandRunner,
    private val commandText: String,
    private val workingDir: File?,
) : () -> LocalCommandResult {
    override fun invoke(): LocalCommandResult {
        val runtime = checkNotNull(runner.installedRuntimeProvider()) { "The local runtime is not installed" }
        // The workspace bound at /workspace is made first: proot warns about a missing one in the command's output.
        val workspace = File(runner.runtimeDirectory, "workspace").apply { mkdirs() }
        val command = ProcessFactory.prootArgs(runtime.commandSuite, runtime.rootfs, workspace) +
            (workingDir?.let { listOf("-b", it.absolutePath, "-w", it.absolutePath) } ?: listOf("-w", "/root")) +
            listOf("/bin/sh", "-lc", commandText)
        val process = ProcessBuilder(command).redirectErrorStream(true).apply {
            environment().clear()
            environment().putAll(runtime.commandSuite.environment())
            environment().putAll(mapOf("HOME" to "/root", "LANG" to "C.UTF-8", "PATH" to ROOTFS_PATH))
        }.start()
        val output = StringBuilder()
        val reader = thread(isDaemon = true) {
            process.inputStream.bufferedReader().use { input ->
                input.forEachLine { line -> synchronized(output) { if (output.length < runner.maxOutputLength) output.appendLine(line) } }
            }
        }
        val finished = process.waitFor(timeoutSeconds, TimeUnit.SECONDS)
        if (!finished) process.destroyForcibly()
        reader.join(1_000)
        val text = synchronized(output) { output.toString().take(runner.maxOutputLength) }
        return LocalCommandResult(if (finished) process.exitValue() else -1, text)
    }

    private companion object {
        const val ROOTFS_PATH = "/usr/local/sbin:/usr/local/bin:/usr/sbin:/usr/bin:/sbin:/bin"
    }
}
