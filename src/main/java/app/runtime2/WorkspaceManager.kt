/*
 * The Antigravity workspace: its root folder (dataDir), the installed runtime and the GitHub token
 * that agy processes started there get; and agy's sign-in there. A sign-in runs agy in the rootfs
 * (it asks for the Google sign-in on its first start), shows the page it prints to open, hands it
 * the code the page gives, and counts as signed in once `agy models` answers (ActionTask 24's check).
 */
package app.runtime2

import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

class WorkspaceManager(
    val root: File,
    val runtimeProvider: () -> InstalledRuntime?,
    val tokenProvider: () -> String,
) {
    /** agy's sign-in state: WorkspacesIdle, RunningState, PromptParams, VerifyingState, SignedIn or DisconnectTask. */
    val stateFlow = MutableStateFlow<ChatState>(WorkspacesIdle)

    val state: MutableStateFlow<ChatState> get() = stateFlow

    /** The running sign-in; read and replaced holding this manager's monitor. */
    var activeAttempt: ConnectTask? = null

    /** A new sign-in attempt in place of any running one (whose agy is stopped). */
    fun begin(): ConnectTask {
        val attempt = ConnectTask()
        val previous = synchronized(this) { activeAttempt.also { activeAttempt = attempt } }
        previous?.process?.let(::destroyAndWait)
        state.value = RunningState
        return attempt
    }

    /**
     * Adds [text] to [attempt]'s output. Once the output holds an https address while the attempt
     * runs and waits for nothing else, that is the sign-in page to open (PromptParams).
     */
    fun appendOutput(attempt: ConnectTask, text: String) {
        val output = attempt.append(text)
        val url = SIGN_IN_URL.find(output)?.value ?: return
        synchronized(this) {
            if (activeAttempt === attempt && state.value == RunningState) state.value = PromptParams(url, output)
        }
    }

    /** Types [code] into the running sign-in; null when none runs. */
    fun submitCode(code: String): ConnectTask? {
        val attempt = synchronized(this) { activeAttempt } ?: return null
        val process = attempt.process ?: return null
        runCatching { process.outputStream.apply { write((code.trim() + "\n").toByteArray()); flush() } }
        state.value = VerifyingState(attempt.output)
        return attempt
    }

    /**
     * Asks agy every 2 s, for a minute, whether the account is signed in; when it is, ends [attempt]'s
     * agy, whose watcher then shows SignedIn.
     */
    suspend fun awaitSignIn(attempt: ConnectTask) {
        repeat(30) {
            delay(2_000)
            if (synchronized(this) { activeAttempt !== attempt }) return
            if (withContext(Dispatchers.IO) { hasCredentials() }) {
                attempt.process?.let(::destroyAndWait)
                return
            }
        }
    }

    /** Ends the running sign-in, if any, and shows none. */
    fun stop() {
        val attempt = synchronized(this) { activeAttempt.also { activeAttempt = null } }
        attempt?.process?.let(::destroyAndWait)
        state.value = WorkspacesIdle
    }

    /** Reads the sign-in state again, unless a sign-in runs. */
    fun refresh() {
        val signedIn = hasCredentials()
        synchronized(this) {
            if (activeAttempt == null) state.value = if (signedIn) SignedIn() else WorkspacesIdle
        }
    }

    /** Whether `agy models` in the runtime lists models: exit 0, some output, no "not logged into Antigravity". */
    fun hasCredentials(): Boolean = runCatching {
        val runtime = runtimeProvider() ?: return false
        val workDir = File(root, "workspace").apply { mkdirs() }
        val process = ProcessBuilder(CommandBuilder.buildCommand(runtime, workDir.absolutePath, listOf("models"), false, "/workspace"))
            .directory(root)
            .redirectErrorStream(true)
            .apply { environment().putAll(CommandBuilder.buildEnvironment(runtime, File(root, "proot-tmp").apply { mkdirs() }, tokenProvider())) }
            .start()
        val output = ProcessUtils.readProcessOutput(process, 90_000L)
        if (output != null && process.waitFor(5, TimeUnit.SECONDS)) {
            process.exitValue() == 0 && output.isNotBlank() && !output.contains("not logged into Antigravity", ignoreCase = true)
        } else {
            destroyAndWait(process)
            false
        }
    }.getOrDefault(false)

    /** agy started in the runtime's workspace as the sign-in process (TaskDispatcher 7's form). */
    private fun startSignIn(): Process {
        val runtime = checkNotNull(runtimeProvider()) { "Antigravity is not installed" }
        val workDir = File(root, "workspace").apply { mkdirs() }
        return ProcessBuilder(CommandBuilder.buildCommand(runtime, workDir.absolutePath, emptyList(), false, "/workspace"))
            .directory(root)
            .redirectErrorStream(true)
            .apply { environment().putAll(CommandBuilder.prootEnvironment(runtime, File(root, "proot-tmp").apply { mkdirs() }, tokenProvider())) }
            .start()
    }

    companion object {
        private val SIGN_IN_URL = Regex("""https://[^\s\u001b\u0007"'<>]+""")

        /** Starts [attempt]'s agy and watches it to its end; a start that fails ends the attempt as DisconnectTask. */
        suspend fun runAttempt(manager: WorkspaceManager, attempt: ConnectTask) {
            val process = try {
                withContext(Dispatchers.IO) { manager.startSignIn() }
            } catch (e: Exception) {
                synchronized(manager) {
                    if (manager.activeAttempt !== attempt) return
                    manager.activeAttempt = null
                    manager.state.value = DisconnectTask(e.message ?: "Could not start the Antigravity sign-in", attempt.output)
                }
                return
            }
            attempt.process = process
            if (synchronized(manager) { manager.activeAttempt !== attempt }) {
                destroyAndWait(process)
                return
            }
            withContext(Dispatchers.IO) { LoginProcessWatcher(manager, attempt, process).run() }
        }
    }
}

/** One sign-in attempt: its agy process, once started, and all it printed. */
class ConnectTask {
    @Volatile var process: Process? = null

    private val buffer = StringBuilder()

    val output: String get() = synchronized(buffer) { buffer.toString() }

    /** Adds [text] and returns the whole output. */
    fun append(text: String): String = synchronized(buffer) { buffer.append(text).toString() }
}

/** No sign-in runs and none is known. */
data object WorkspacesIdle : ChatState

/** The sign-in waits for the page at [url] to be opened and its code entered. */
data class PromptParams(val url: String, val transcript: String) : ChatState

/** The sign-in ended without an account: [message] and what agy printed. */
data class DisconnectTask(val message: String, val transcript: String) : ChatState
