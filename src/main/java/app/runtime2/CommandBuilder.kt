/*
 * Command lines and environments for running the agy CLI inside the Antigravity rootfs (the
 * runtime's general rootfs where it has none) through proot, with the host workspace folder bound
 * as /workspace; and destroyAndWait, which stops such a process.
 */
package app.runtime2

import app.runtime.prootShellValues
import app.shared.ProcessFactory
import java.io.File
import java.util.concurrent.TimeUnit

internal object CommandBuilder {
    /** Where the agy binary stands inside the rootfs (AntigravityManager.isAgyInstalled checks it). */
    const val AGY = "/usr/local/bin/agy"

    /** [value] as one word of a shell command line (a template's placeholder filled in, ChatFilterFunction kind 1). */
    fun build(value: String): String = ShellQuoting.quote(value)

    /** The proot prefix for [runtime], bound to [hostWorkDir] as /workspace, starting in [cwd]. */
    fun prootCommand(runtime: InstalledRuntime, hostWorkDir: String, cwd: String): List<String> =
        ProcessFactory.commandPrefix(runtime.commandSuite, runtime.antigravityRootfs ?: runtime.rootfs, File(hostWorkDir)) +
            listOf("-w", cwd)

    /**
     * `agy <args>` in [workspacePath] inside the rootfs. [debug] is taken for the callers that
     * ask for it; agy is started the same way either way.
     */
    @Suppress("UNUSED_PARAMETER")
    fun buildCommand(
        runtime: InstalledRuntime,
        hostWorkDir: String,
        args: List<String>,
        debug: Boolean,
        workspacePath: String,
    ): List<String> = prootCommand(runtime, hostWorkDir, workspacePath) + AGY + args

    /** [buildCommand] under the name the workspace manager's sign-in process uses (TaskDispatcher kind 7). */
    fun prootCommand(runtime: InstalledRuntime, hostWorkDir: String, args: List<String>, debug: Boolean, workspacePath: String): List<String> =
        buildCommand(runtime, hostWorkDir, args, debug, workspacePath)

    /**
     * The proot context's variables, then the shell's fixed values; a non-blank [githubToken]
     * adds GH_TOKEN.
     */
    fun prootEnvironment(runtime: InstalledRuntime, tmpDir: File, githubToken: String?): Map<String, String> = buildMap {
        putAll(runtime.commandSuite.environment())
        putAll(prootShellValues(tmpDir))
        put("SSL_CERT_DIR", "/etc/ssl/certs")
        githubToken?.takeIf { it.isNotBlank() }?.let { put("GH_TOKEN", it) }
    }

    fun buildEnvironment(runtime: InstalledRuntime, tmpDir: File, githubToken: String?): Map<String, String> =
        prootEnvironment(runtime, tmpDir, githubToken)
}

/** The proot builders under the name the workspace callers use (TaskDispatcher kind 7, ActionTask). */
internal typealias ProcessEnvironment = CommandBuilder

/** Asks [process] to stop and waits up to 2 s, then kills it forcibly. */
internal fun destroyAndWait(process: Process) {
    process.destroy()
    if (!process.waitFor(2, TimeUnit.SECONDS)) process.destroyForcibly()
}
