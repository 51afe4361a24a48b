/*
 * Bundles a process-style input and output stream with liveness and close callbacks.
 */
package app.runtime2

import java.io.File
import java.io.InputStream
import java.io.OutputStream

@Suppress("MatchingDeclarationName")
data class AntigravityAcpTransport(
    val input: InputStream,
    val output: OutputStream,
    val isAlive: () -> Boolean,
    val close: () -> Unit) {
    companion object {
        /**
         * Starts `agy acp --stdio` in the workspace under [dataDir]; its stderr is appended to
         * logs/agy-acp.log, so only the protocol is left on stdout.
         */
        fun launch(dataDir: File, runtimeProvider: () -> InstalledRuntime?, githubTokenProvider: () -> String): AntigravityAcpTransport {
            val runtime = checkNotNull(runtimeProvider()) { "Antigravity runtime is not installed" }
            val workDir = File(dataDir, "workspace").also { it.mkdirs() }
            val logFile = File(dataDir, "logs/agy-acp.log").also { it.parentFile?.mkdirs() }
            val builder = ProcessBuilder(CommandBuilder.buildCommand(runtime, workDir.absolutePath, listOf("acp", "--stdio"), false, "/workspace"))
                .directory(dataDir)
                .redirectError(ProcessBuilder.Redirect.appendTo(logFile))
            val tmp = File(dataDir, "proot-tmp").also { it.mkdirs() }
            builder.environment().putAll(CommandBuilder.buildEnvironment(runtime, tmp, githubTokenProvider()))
            val process = builder.start()
            return AntigravityAcpTransport(process.inputStream, process.outputStream, process::isAlive) { destroyAndWait(process) }
        }
    }
}
