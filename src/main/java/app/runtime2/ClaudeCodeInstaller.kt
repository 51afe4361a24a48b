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
    fun runScript(script: String, rootfs: File, proot: ProotLaunch, baseDir: File, logFile: File, timeoutMinutes: Long, append: Boolean): Int =
        run(proot.command(rootfs, script), proot.context, baseDir, logFile, timeoutMinutes, append)

    private fun run(command: List<String>, context: ProotContext, baseDir: File, logFile: File, timeoutMinutes: Long, append: Boolean): Int {
        logFile.parentFile?.mkdirs()
        val process = ProcessBuilder(command)
            .directory(baseDir)
            .redirectErrorStream(true)
            .redirectOutput(if (append) ProcessBuilder.Redirect.appendTo(logFile) else ProcessBuilder.Redirect.to(logFile))
            .apply {
                environment().clear()
                environment().putAll(context.environment())
                environment().putAll(mapOf("HOME" to "/root", "LANG" to "C.UTF-8", "PATH" to "/usr/local/sbin:/usr/local/bin:/usr/sbin:/usr/bin:/sbin:/bin"))
            }
            .start()
        if (!process.waitFor(timeoutMinutes, TimeUnit.MINUTES)) {
            process.destroyForcibly()
            return -1
        }
        return process.exitValue()
    }

    /** The update (TaskDispatcher kind 9): the newest claude-code package from the rootfs's repositories. */
    const val primaryCommand = "/sbin/apk update && /sbin/apk add --no-cache --upgrade claude-code"

    /** Run after a failed update for its log only: what the repositories offer for claude-code. */
    const val fallbackCommand = "/sbin/apk policy claude-code"

    /**
     * [runScript] for a proot [suite] without extra binds: [baseDir]/workspace is bound as /workspace
     * and the script runs in a login shell in /root.
     */
    fun runCommand(script: String, rootfs: File, suite: ProotContext, baseDir: File, logFile: File, timeoutMinutes: Long, append: Boolean): Int =
        run(app.shared.ProcessFactory.prootArgs(suite, rootfs, File(baseDir, "workspace")) + listOf("-w", "/root", "/bin/sh", "-lc", script), suite, baseDir, logFile, timeoutMinutes, append)

    /** True when the claude CLI stands in the rootfs. */
    fun isInstalled(rootfs: File): Boolean = File(rootfs, "usr/bin/claude").exists() || File(rootfs, "usr/local/bin/claude").exists()

    /** True when [rootfs] stands with the claude CLI in it, so the CLI can be run there. */
    fun isReady(rootfs: File): Boolean = rootfs.isDirectory && isInstalled(rootfs)

    /**
     * Writes the DNS preload that the CLI's environment names (BUN_OPTIONS, buildClaudeEnv) into
     * [rootfs] when it is missing: name lookups prefer IPv4 addresses.
     */
    fun prepare(rootfs: File) {
        val preload = File(rootfs, "usr/local/share/claude-setdns.js")
        if (preload.isFile) return
        preload.parentFile?.mkdirs()
        preload.writeText("require(\"node:dns\").setDefaultResultOrder(\"ipv4first\");\n")
    }

    fun failureMessage(action: String, exitCode: Int, logFile: File): String =
        "Claude Code $action failed (exit code $exitCode): " +
            (if (logFile.isFile) logFile.readLines().takeLast(5).joinToString("\n") else "")
}

/** The Claude Code package runner under the name the workspace jobs call it by (TaskDispatcher kind 9). */
internal typealias FileOps = ClaudeCodeInstaller
