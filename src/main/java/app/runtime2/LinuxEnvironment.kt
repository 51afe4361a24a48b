/*
 * The app's Linux environment: the proot rootfs under baseDir/environment, its metadata.json
 * (read and written with json) and the host paths bound into it. installDevelopmentTools runs
 * apk inside the rootfs through proot (command line from prootCommand, environment from the
 * ProotContext), writes the output to logs/development-tools.log and fails with the log's tail
 * when apk does not exit with 0.
 */
package app.runtime2

import android.content.Context
import kotlinx.serialization.json.Json
import java.io.File
import java.util.concurrent.TimeUnit

class LinuxEnvironment(
    val context: Context,
    val baseDir: File,
    val json: Json,
    val appVersion: String,
    val bindPaths: List<String>,
) {
    val androidContext: Context get() = context
    val propertyModel: Json get() = json

    /** proot over rootfsDir with the device and host binds, running script in a login shell. */
    fun prootCommand(rootfsDir: File, commandSuite: ProotContext, script: String): List<String> = buildList {
        add(commandSuite.prootExecutable.absolutePath)
        addAll(listOf("--kill-on-exit", "--link2symlink", "-0", "-r", rootfsDir.absolutePath))
        for (bind in listOf("/dev", "/proc", "/sys") + bindPaths) addAll(listOf("-b", bind))
        addAll(listOf("-w", "/root", "/bin/sh", "-lc", script))
    }

    fun installDevelopmentTools(rootfsDir: File, commandSuite: ProotContext, packages: List<String>) {
        require(rootfsDir.isDirectory) { "The Linux environment is not installed" }
        val logFile = File(baseDir, "logs/development-tools.log")
        logFile.parentFile?.mkdirs()
        val script = "/sbin/apk update && /sbin/apk add --no-cache " + packages.joinToString(" ") { ShellQuoting.quote(it) }
        val process = ProcessBuilder(prootCommand(rootfsDir, commandSuite, script))
            .redirectErrorStream(true)
            .redirectOutput(logFile)
            .apply {
                environment().clear()
                environment().putAll(commandSuite.environment())
                environment().putAll(mapOf("HOME" to "/root", "LANG" to "C.UTF-8", "PATH" to ROOTFS_PATH))
            }
            .start()
        if (!process.waitFor(INSTALL_TIMEOUT_MINUTES, TimeUnit.MINUTES)) {
            process.destroyForcibly()
            error("Installing the development tools timed out")
        }
        val exitCode = process.exitValue()
        check(exitCode == 0) {
            "Installing the development tools failed (exit code $exitCode): " +
                logFile.readLines().takeLast(5).joinToString("\n")
        }
    }

    companion object {
        /** Alpine packages of the full development environment. */
        val DEVELOPMENT_TOOLS = listOf("bash", "build-base", "curl", "git", "nodejs", "npm", "openssh-client", "python3", "ripgrep")

        private const val ROOTFS_PATH = "/usr/local/sbin:/usr/local/bin:/usr/sbin:/usr/bin:/sbin:/bin"
        private const val INSTALL_TIMEOUT_MINUTES = 30L
    }
}
