/*
 * One-off agy command lines run next to the ACP connection: the model list.
 */
package app.runtime2

import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

internal object AntigravityCli {
    /** Runs [block] to its end on the calling thread. */
    fun <T> await(block: suspend () -> T): T = runBlocking { block() }

    /**
     * `agy models` in [workDir]: one model a line, its id the first word, a thought level as the
     * id's last "-" segment (splitEncodedId). Null when agy fails or runs longer than 45 s.
     */
    suspend fun listModels(manager: AntigravityManager, runtime: InstalledRuntime, workDir: File): List<Entry>? =
        withContext(Dispatchers.IO) {
            val logFile = File(manager.dataDir, "logs/agy-stderr.log").also { it.parentFile?.mkdirs() }
            val builder = ProcessBuilder(CommandBuilder.buildCommand(runtime, workDir.absolutePath, listOf("models"), false, "/workspace"))
                .directory(manager.dataDir)
                .redirectInput(ProcessBuilder.Redirect.from(File("/dev/null")))
                .redirectError(ProcessBuilder.Redirect.appendTo(logFile))
            val tmp = File(manager.dataDir, "proot-tmp").also { it.mkdirs() }
            val outFile = File.createTempFile("agy-models", ".out", tmp)
            builder.redirectOutput(outFile)
            builder.environment().putAll(CommandBuilder.buildEnvironment(runtime, tmp, manager.githubTokenProvider()))
            val process = builder.start()
            // stdout goes to a file, so a full pipe cannot stall agy.
            if (!process.waitFor(45, TimeUnit.SECONDS)) {
                destroyAndWait(process)
                outFile.delete()
                return@withContext null
            }
            val output = outFile.readText().also { outFile.delete() }
            if (process.exitValue() != 0) return@withContext null
            output.lineSequence()
                .map { it.trim().substringBefore(' ') }
                .filter { it.isNotEmpty() }
                .map { id -> splitEncodedId(id).firstOrNull()?.let { Entry(it.providerId, it.optionId, null) } ?: Entry(id, null, null) }
                .toList()
        }
}
