/*
 * Asks the CLI for a short chat title, using the start of the user's first message. The method
 * needs stored auth data of a supported type, builds the command with buildClaudeCommand, and runs
 * it with an environment taken only from buildClaudeEnv. It collects stdout, allows 45 seconds,
 * and returns the first non-empty line. Missing auth, a start failure, a timeout, a non-zero exit,
 * unreadable output or an over-long line all yield null instead of an exception.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.PromptRequest
import command.buildClaudeCommand
import command.buildClaudeEnv
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import java.io.File
import java.util.concurrent.TimeUnit

class GenerateTitleAction(
    private val settings: ClaudeCodeProvider,
    private val request: PromptRequest,
) {
    suspend operator fun invoke(scope: CoroutineScope): String? {
        val appSettings = settings.appSettings
        val text = request.text
        val installDir = appSettings.installDir
        // With no stored auth data, or an auth type that isn't supported, no process is started.
        val auth = appSettings.storage.invoke() ?: return null
        if (!isSupportedAuthType(auth.authType)) {
            return null
        }
        // Only the first 500 characters of the message go into the prompt, which keeps the command
        // line bounded.
        val titlePrompt = "Reply with a title of at most 6 words for a chat that starts with the following message. Reply with the title only, no quotes, no punctuation at the end, in the same language as the message.\n\n" +
            text.take(500)
        // Any exception while building or starting the process is turned into a null result.
        val process = runCatching {
            val workspace = File(installDir, "workspace").apply { mkdirs() }
            val command = buildClaudeCommand(
                auth = auth,
                cwd = workspace,
                workspaceLinuxPath = "/workspace",
                prompt = listOf(
                    "--print",
                    "--model",
                    "haiku",
                    "--tools",
                    "",
                    // The prompt after "--": the CLI would read it as another value of --tools.
                    "--",
                    titlePrompt,
                ),
                resume = false,
            )
            ProcessBuilder(command)
                .directory(installDir)
                .redirectErrorStream(false)
                .redirectError(ProcessBuilder.Redirect.to(File("/dev/null")))
                .apply {
                    // Clearing the environment first means the child process inherits none of the
                    // app's variables and gets only those built by buildClaudeEnv.
                    environment().clear()
                    environment().putAll(
                        buildClaudeEnv(
                            auth = auth,
                            tmpDir = File(installDir, "proot-tmp").apply { mkdirs() },
                            baseDir = appSettings.homeDir.invoke(),
                        ),
                    )
                }
                .start()
                .also { it.outputStream.close() }
        }.getOrNull() ?: return null
        // stdout is read on another thread while waitFor runs, so the 45-second limit counts
        // from the start of the process.
        val reading = scope.async(Dispatchers.IO) {
            runCatching { process.inputStream.bufferedReader().use { it.readText() } }.getOrNull()
        }
        if (!process.waitFor(45L, TimeUnit.SECONDS)) {
            process.destroyForcibly()
            reading.cancel()
            return null
        }
        val output = reading.await()
        if (process.exitValue() != 0 || output == null) {
            return null
        }
        // Example: output "\n  Trip planning ideas \n" gives the lines "", "Trip planning ideas"
        // and "". The first non-empty line is 19 characters, so it is returned. A first non-empty
        // line longer than 60 characters gives null.
        return output.lineSequence()
            .map { it.trim() }
            .firstOrNull(NotEmptyFilter)
            ?.takeIf { it.length <= 60 }
    }
}
