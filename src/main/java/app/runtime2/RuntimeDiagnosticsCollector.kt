/*
 * What the runtime diagnostics (settings2 DiagnosticsSnapshotJob) read: the local runtime's state,
 * its install folder and free space, the tools it checks (run inside the runtime, each printing its
 * version), the wording of a check's outcome, the process's restart record and the log tail's size.
 */
package app.runtime2

import app.runtime.RuntimeStatus
import java.io.File
import java.io.IOException
import java.nio.file.FileVisitResult
import java.nio.file.Path
import java.nio.file.SimpleFileVisitor
import java.nio.file.attribute.BasicFileAttributes
import kotlin.jvm.internal.Ref

class RuntimeDiagnosticsCollector(
    val installDir: File,
    val abi: String,
    val messages: Messages,
    val stateProvider: () -> RuntimeStatus,
    /** Whether a failed runtime's environment still answers, so its tools are worth running. */
    val checkAlive: () -> Boolean,
    /** Whether the development tools are installed, so the optional tools are checked too. */
    val includeTools: () -> Boolean,
    private val commandRunner: (String) -> LocalRuntimeCommandResult,
    val freeBytesProvider: () -> Long = { installDir.usableSpace },
    val logSummaryProvider: () -> LogSummary? = { null },
    val recentLogLimit: Int = 4000,
    val clockMillis: () -> Long = System::currentTimeMillis,
) : LogTailReader {
    override val maxChars: Int get() = recentLogLimit

    /** A check's outcome in the user's words. */
    interface Messages {
        fun unavailable(): String
        fun okDetail(): String
        fun exitDetail(exitCode: Int): String
        fun unknownError(): String
    }

    /** Where the runtime finds [tool]: the first word of its command on the runtime's PATH. */
    fun toolPath(tool: LocalRuntimeToolDefinition): String = "/usr/bin/" + tool.command.substringBefore(' ')

    fun runTool(tool: LocalRuntimeToolDefinition): LocalRuntimeCommandResult = commandRunner(tool.command)

    companion object {
        /** The tools the runtime itself needs, then the development tools (LinuxEnvironment.DEVELOPMENT_TOOLS). */
        val coreTools = listOf(
            LocalRuntimeToolDefinition("bash", "Bash", "bash --version"),
            LocalRuntimeToolDefinition("node", "Node.js", "node --version"),
            LocalRuntimeToolDefinition("npm", "npm", "npm --version"),
        )
        val optionalTools = listOf(
            LocalRuntimeToolDefinition("git", "Git", "git --version"),
            LocalRuntimeToolDefinition("curl", "curl", "curl --version"),
            LocalRuntimeToolDefinition("python3", "Python", "python3 --version"),
            LocalRuntimeToolDefinition("rg", "ripgrep", "rg --version"),
            LocalRuntimeToolDefinition("ssh", "OpenSSH", "ssh -V"),
        )
    }
}

/** Adds up the sizes of the files under a folder into [total] (kind 0); unreadable files are skipped. */
class DirectoryWalker(private val kind: Int, private val total: Ref.LongRef) : SimpleFileVisitor<Path>() {
    override fun visitFile(file: Path, attrs: BasicFileAttributes): FileVisitResult {
        if (kind == 0 && attrs.isRegularFile) total.element += attrs.size()
        return FileVisitResult.CONTINUE
    }

    override fun visitFileFailed(file: Path, exc: IOException): FileVisitResult = FileVisitResult.CONTINUE
}
