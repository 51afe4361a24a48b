/*
 * The Claude Code CLI's sign-in: its state as the app tracks it and the login command that drives
 * it, everything guarded by lock. restartCommand runs `claude auth login` in the guest and copies
 * its output into output; the first sign-in URL in it moves the state to AwaitingBrowserState.
 * The connection screen writes the code from the browser to the process (VerifyingState), and
 * flushCache asks again if the login neither finished nor failed within half a minute. When the
 * command ends, the account the CLI reports (oauthAccount.emailAddress in the home directory's
 * .claude.json) decides between SignedIn and LoginFailed. Every restart or stop bumps generation,
 * and work of an older generation changes nothing.
 */
package app.runtime2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.File

class ClaudeSignIn(
    private val homeDir: () -> File,
    private val json: Json,
    val scope: CoroutineScope,
    val resources: AgentMessages,
    /** The runtime directory, the installed runtime and the lock the CLI's other commands (logout) run with. */
    val workDir: File,
    val environment: () -> InstalledRuntime?,
    val launcher: ReadWriteLockGuard,
    private val startLogin: () -> Process,
) {
    val lock = Any()
    val mutableStatus = MutableStateFlow<ChatState>(ChatState.Disconnected)
    val status: StateFlow<ChatState> = mutableStatus.asStateFlow()

    /** The login command's state is the sign-in status. */
    val state: MutableStateFlow<ChatState> get() = mutableStatus

    var generation = 0L
    var process: Process? = null
    val output = StringBuilder()
    var restartJob: Job? = null
    var flushJob: Job? = null
    var pendingInput: String? = null
    var inputSent = false
    var outputStart = 0

    /** A missing or unreadable file, or one without an account, gives null. */
    fun currentAccount(): String? = runCatching {
        val config = json.parseToJsonElement(File(homeDir(), ".claude.json").readText()).jsonObject
        config["oauthAccount"]?.jsonObject?.get("emailAddress")?.jsonPrimitive?.contentOrNull
    }.getOrNull()?.takeIf(String::isNotBlank)

    /** Detaches the running login; call under lock, then stop it outside. */
    fun newStoppedWork(): StoppedWork {
        val work = StoppedWork(process, listOfNotNull(restartJob, flushJob))
        process = null
        restartJob = null
        flushJob = null
        pendingInput = null
        return work
    }

    /** After a sign-out: a login still running is stopped, so its output can't bring the URL back. */
    val onSignedOut: () -> Unit = {
        synchronized(lock) {
            generation += 1
            newStoppedWork()
        }.stop()
    }

    class StoppedWork(private val process: Process?, private val jobs: List<Job>) {
        fun stop() {
            jobs.forEach(Job::cancel)
            process?.destroy()
        }
    }

    suspend fun restartCommand(generation: Long) = withContext(Dispatchers.IO) {
        val started = runCatching(startLogin).getOrElse { error ->
            update(generation) { LoginFailed(error.message ?: resources.signInStartFailed(), output.toString()) }
            return@withContext
        }
        synchronized(lock) {
            if (generation != this@ClaudeSignIn.generation) started.destroy() else process = started
        }
        update(generation) { RunningState }
        val reader = started.inputStream.bufferedReader()
        val buffer = CharArray(1024)
        val appender = ChunkAppender(this@ClaudeSignIn, generation)
        while (true) {
            val count = runInterruptible { reader.read(buffer) }
            if (count < 0) break
            if (synchronized(lock) { generation != this@ClaudeSignIn.generation }) return@withContext
            appender(String(buffer, 0, count))
        }
        val exitCode = runInterruptible { started.waitFor() }
        val account = currentAccount()
        update(generation) {
            process = null
            when {
                exitCode != 0 -> LoginFailed(resources.signInExited(exitCode), output.toString())
                account == null -> LoginFailed(resources.signInIncomplete(), output.toString())
                else -> SignedIn(account)
            }
        }
    }

    suspend fun flushCache(generation: Long) = scheduleFlush(generation)

    /** How long a written code may stay unanswered before the sign-in URL is offered again. */
    val flushDelayMillis: Long get() = VERIFY_TIMEOUT_MILLIS

    /** The login of [generation] still verifies after the wait: back to the URL, with [transcript]. */
    fun flush(generation: Long, transcript: String) {
        synchronized(lock) {
            if (generation != this.generation || mutableStatus.value !is VerifyingState) return
            val url = matchLine.find(ansiStripper.replace(output, ""))?.value ?: return
            mutableStatus.value = AwaitingBrowserState(url, transcript)
        }
    }

    /** The command's output as ChunkAppender and scheduleFlush name it. */
    val buffer: StringBuilder get() = output

    /** Where the written code's output begins in [buffer]; trimming the buffer moves it down. */
    var trimOffset: Int
        get() = outputStart
        set(value) { outputStart = value }

    /** Set once Enter was pressed for the accepted code (sendCommand clears it with a new code). */
    var completionSignaled: Boolean
        get() = inputSent
        set(value) { inputSent = value }

    /** The output since the code was written, without terminal escapes. */
    fun snapshot(): String = ansiStripper.replace(output.substring(outputStart.coerceIn(0, output.length)), "")

    /** The output buffer's view for scheduleFlush: the same text as [snapshot]. */
    fun StringBuilder.snapshot(): String = this@ClaudeSignIn.snapshot()

    private inline fun update(generation: Long, next: () -> ChatState) = synchronized(lock) {
        if (generation == this.generation) mutableStatus.value = next()
    }

    internal companion object {
        val SIGN_IN_URL = Regex("https://\\S+")
        const val VERIFY_TIMEOUT_MILLIS = 30_000L

        /** The sign-in URL in the login's output. */
        val matchLine: Regex get() = SIGN_IN_URL

        /** Terminal colour and cursor sequences. */
        val ansiStripper = Regex("\u001B\\[[0-9;?]*[ -/]*[@-~]")

        /** The CLI accepted the code and waits for Enter before it exits. */
        val waitingPatterns = Regex("(?s).*(Login successful|Press Enter to continue).*", RegexOption.IGNORE_CASE)
    }
}

/** The login terminal under the name its chunk and flush steps use. */
typealias CommandRunner = ClaudeSignIn
