/*
 * Installs and removes the claude-code package in the local runtime's Alpine rootfs: runScript
 * runs a shell script there through proot with its output in a log file, isInstalled looks for the
 * CLI in the rootfs and failureMessage turns a failed run into a message with the log's tail.
 */
package app.runtime2

import java.io.File
import java.util.concurrent.TimeUnit

internal object ClaudeCodeInstaller {
    /** Runs [script] in [rootfs] with [proot], writing (or with [append], adding) its output to [logFile]; its exit code, -1 on timeout. */
    fun runScript(script: String, rootfs: File, proot: ProotLaunch, baseDir: File, logFile: File, timeoutMinutes: Long, append: Boolean): Int {
        logFile.parentFile?.mkdirs()
        val process = ProcessBuilder(proot.command(rootfs, script))
            .directory(baseDir)
            .redirectErrorStream(true)
            .redirectOutput(if (append) ProcessBuilder.Redirect.appendTo(logFile) else ProcessBuilder.Redirect.to(logFile))
            .apply {
                environment().clear()
                environment().putAll(proot.context.environment())
                environment().putAll(mapOf("HOME" to "/root", "LANG" to "C.UTF-8", "PATH" to "/usr/local/sbin:/usr/local/bin:/usr/sbin:/usr/bin:/sbin:/bin"))
            }
            .start()
        if (!process.waitFor(timeoutMinutes, TimeUnit.MINUTES)) {
            process.destroyForcibly()
            return -1
        }
        return process.exitValue()
    }

    /** True when the claude CLI stands in the rootfs. */
    fun isInstalled(rootfs: File): Boolean = File(rootfs, "usr/bin/claude").exists() || File(rootfs, "usr/local/bin/claude").exists()

    fun failureMessage(action: String, exitCode: Int, logFile: File): String =
        "Claude Code $action failed (exit code $exitCode): " +
            (if (logFile.isFile) logFile.readLines().takeLast(5).joinToString("\n") else "")
}
