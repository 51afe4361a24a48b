/*
 * The host ClaudeCodeProvider runs the Claude Code CLI through: shell lines inside the guest rootfs
 * (proot), with a time limit, and the prompt processes still running, by session id, so that an
 * abort can stop them.
 */
package app.runtime2

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class SessionManager(val settings: AppSettings) {
    /** Prompt runs in progress, by session id. */
    val processes = ConcurrentHashMap<String, Process>()

    /** Session ids the host has mapped, each to itself; the command list names them too. */
    val sessionIds = LinkedHashMap<String, String>()

    /** The CLI's sign-in, which its logout ends (AuthLogoutRunner). */
    val auth: ClaudeSignIn get() = settings.auth

    /** The CLI's transcripts. */
    val storage = ClaudeTranscriptStore(this)

    /** The CLI's home inside the rootfs, where its settings, skills, commands and transcripts live. */
    val claudeHome: File get() = File(settings.homeDir(), ".claude")

    /** A guest path as a file here: /workspace is the app's workspace folder, the rest lies in the rootfs. */
    fun guestFile(path: String): File =
        if (path == "/workspace" || path.startsWith("/workspace/")) File(settings.rootDir, path.removePrefix("/"))
        else File(settings.rootfs, path.removePrefix("/"))

    /** Where the CLI reads settings, commands and skills for [directory]: its home, then the project's .claude. */
    fun configDirectories(directory: String): List<File> = listOf(claudeHome, File(guestFile(directory), ".claude"))

    /** Starts [command] in the guest's shell in [directory] (the guest's /root when null). */
    fun start(directory: String?, command: String): Process {
        val script = if (directory.isNullOrBlank()) command else "cd ${ShellQuoting.quote(directory)} && $command"
        return ProcessBuilder(settings.environment.prootCommand(settings.rootfs, settings.proot(), script))
            .redirectErrorStream(true)
            .start()
            .also { it.outputStream.close() }
    }

    /**
     * Runs [command] and gives its output once it ends, whatever its exit code; null when it could
     * not start or ran past [timeoutSeconds] (then it is stopped).
     */
    fun runCommand(timeoutSeconds: Long, directory: String?, command: String): String? {
        val process = runCatching { start(directory, command) }.getOrNull() ?: return null
        val output = StringBuilder()
        val reader = Thread { runCatching { process.inputStream.bufferedReader().use { output.append(it.readText()) } } }
        reader.start()
        if (!process.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
            process.destroyForcibly()
            return null
        }
        reader.join()
        return output.toString()
    }

    /** [runCommand] under the names the MCP removal uses. */
    fun execute(timeoutSeconds: Int, workingDirectory: String?, command: String): String? =
        runCommand(timeoutSeconds.toLong(), workingDirectory, command)

    /** Stops the prompt run of [sessionId]; false when none was running. */
    fun cancelSession(sessionId: String): Boolean {
        val process = processes.remove(sessionId) ?: return false
        process.destroy()
        return true
    }
}
