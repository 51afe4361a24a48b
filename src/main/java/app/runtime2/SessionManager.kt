/*
 * The host ClaudeCodeProvider runs the Claude Code CLI through: shell lines inside the guest rootfs
 * (proot), with a time limit, and each session's long-lived `claude` process, which reads the
 * user's prompts as stream-JSON lines on its stdin and writes stream-JSON records on its stdout.
 * ProcessOutputCollector2 pumps those records through the session's ClaudeSessionMapper into the
 * session's messages and the provider's events; a result record ends the turn (SessionIdle).
 */
package app.runtime2

import android.util.Log
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.OpenCodeMessageInfo
import com.dalvaro.andcode.core.api.OpenCodeModelReference
import com.dalvaro.andcode.core.api.OpenCodePart
import com.dalvaro.andcode.core.api.OpenCodeTime
import com.dalvaro.andcode.core.api.PromptAttachment
import app.chat.buildClaudeCommand
import app.chat.buildClaudeEnv
import app.runtime.work.RuntimeWork
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/** The host under the names the stream pump uses. */
typealias SessionManager2 = SessionManager
internal typealias StreamJsonEventSink2 = ClaudeSessionMapper

/** A session's running `claude` process, the mapper its records go through and the job pumping its output. */
internal class ClaudeProcess(val process: Process, val mapper: ClaudeSessionMapper, val job: Job)

/** Emits the provider's events without suspending (their buffer takes them), so it may run under the host's lock. */
class ClaudeEventSink(private val flow: MutableSharedFlow<OpenCodeEvent>) {
    fun emit(event: OpenCodeEvent) {
        flow.tryEmit(event)
    }
}

class SessionManager(val settings: AppSettings, private val messageSource: MessageSource) {
    /** The running `claude` process of each session. */
    internal val processes = ConcurrentHashMap<String, ClaudeProcess>()

    /** The CLI session (its transcript) each session resumes, kept in claude-session-ids.json. */
    private val sessionIdsFile = File(settings.rootDir, "claude-session-ids.json")
    val json = Json { ignoreUnknownKeys = true }
    val sessionIds: MutableMap<String, String> = LinkedHashMap<String, String>().apply {
        runCatching { putAll(json.decodeFromString(MapSerializer(String.serializer(), String.serializer()), sessionIdsFile.readText())) }
    }
    val persistedSessions: MutableMap<String, String> get() = sessionIds
    val conversationIds: MutableMap<String, String> get() = sessionIds

    /** Writes [sessionIds]; call under the host's lock. Write failures are logged. */
    fun persist() {
        runCatching {
            sessionIdsFile.parentFile?.mkdirs()
            sessionIdsFile.writeText(json.encodeToString(MapSerializer(String.serializer(), String.serializer()), sessionIds.toMap()))
        }.onFailure { Log.w("ClaudeCode", "Could not save the Claude session ids", it) }
    }

    fun persistSessions() = persist()
    fun saveConversationIds() = persist()

    /** The CLI's requests waiting for the user (permissions, questions) and the answers to them. */
    @JvmField internal val runtimeWork = RuntimeWork(File(settings.rootDir, "claude-bridge"), json)
    val sessionFiles: Json get() = json

    val events = ClaudeEventSink(settings.events)
    @JvmField val eventSink: ClaudeEventSink = events
    val cliErrors: AgentMessages get() = ClaudeCodeAuth

    /** Each session's messages while the app runs; the transcript gives them after a restart. */
    val messageStore = ClaudeMessageStore()
    val sessionEvents: ClaudeMessageStore get() = messageStore

    /** The prompt whose turn is running, by session id. */
    val pendingPrompts = ConcurrentHashMap<String, String>()

    /** "busy" or "idle" for each session with a running process, as [publishSessions] publishes it. */
    val sessionStates = ConcurrentHashMap<String, String>()
    val sessionsFlow = MutableStateFlow<Map<String, String>>(emptyMap())

    /**
     * Ticks about once a second while a session's process runs; DelayedPoll then reports the
     * CLI's new requests (pollEvents).
     */
    val refreshSignal = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /** Reports each request of the CLI not yet reported as a question or permission event (EventCollector). */
    fun pollEvents() {
        EventCollector(this, null).invoke(null)
    }

    fun publishSessions() {
        sessionsFlow.value = HashMap(sessionStates)
    }

    /** The CLI session id each running process reported, until the process ends. */
    val recordResumeAccounting = ConcurrentHashMap<String, String>()

    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        scope.launch { DelayedPoll(this@SessionManager)() }
    }

    /** The CLI's sign-in, which its logout ends (AuthLogoutRunner). */
    val auth: ClaudeSignIn get() = settings.auth

    /** The CLI's transcripts. */
    val storage = ClaudeTranscriptStore(this)
    val transcriptStore: ClaudeTranscriptStore get() = storage

    /** The CLI's home inside the rootfs, where its settings, skills, commands and transcripts live. */
    val claudeHome: File get() = File(settings.homeDir(), ".claude")

    /** A guest path as a file here: /workspace is the app's workspace folder, the rest lies in the rootfs. */
    fun guestFile(path: String): File =
        if (path == "/workspace" || path.startsWith("/workspace/")) File(settings.rootDir, path.removePrefix("/"))
        else File(settings.rootfs, path.removePrefix("/"))

    /** Where the CLI reads settings, commands and skills for [directory]: its home, then the project's .claude. */
    fun configDirectories(directory: String): List<File> = listOf(claudeHome, File(guestFile(directory), ".claude"))

    /**
     * Starts [command] in the guest's shell in [directory] (the guest's /root when null); its stdin
     * is closed unless [keepInput].
     */
    fun start(directory: String?, command: String, keepInput: Boolean = false): Process {
        val script = if (directory.isNullOrBlank()) command else "cd ${ShellQuoting.quote(directory)} && $command"
        return ProcessBuilder(settings.environment.prootCommand(settings.rootfs, settings.proot(), script))
            .redirectErrorStream(true)
            .start()
            .also { if (!keepInput) it.outputStream.close() }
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

    /**
     * The running process of [sessionId], else a new `claude` reading stream-JSON in [directory]:
     * it resumes the CLI session the session has (its id, or a transcript of that name), else
     * starts one under the session's id. Call under the host's lock.
     */
    internal fun startSession(
        sessionId: String,
        directory: String,
        permissionMode: PermissionMode,
        model: String?,
        effort: String?,
        customSystemPrompt: String?,
    ): ClaudeProcess {
        processes[sessionId]?.takeIf { it.process.isAlive }?.let { return it }
        val resumeId = sessionIds[sessionId] ?: sessionId.takeIf { storage.find(it) != null }
        val arguments = claudeStreamArguments(resumeId ?: sessionId, resumeId != null, permissionMode, model, effort, customSystemPrompt)
        val process = runCatching { startClaude(directory, arguments) }
            .getOrElse { throw IllegalStateException(cliErrors.linuxEnvironmentMissing(), it) }
        val mapper = ClaudeSessionMapper(sessionId, json, messageSource, null, model)
        val job = scope.launch { ProcessOutputCollector2(this@SessionManager, sessionId, process, mapper, "stdout").run(this) }
        scope.launch {
            while (process.isAlive) {
                refreshSignal.tryEmit(Unit)
                delay(1_000)
            }
        }
        return ClaudeProcess(process, mapper, job).also {
            processes[sessionId] = it
            sessionStates[sessionId] = "idle"
            publishSessions()
        }
    }

    /**
     * `claude` [arguments] in [directory] as the CLI's other runs start it (buildClaudeCommand with
     * only buildClaudeEnv's variables): the bridge folder, where the CLI's permission requests wait
     * for the app (runtimeWork), is bound at $ANDCODE_CLAUDE_BRIDGE. Its stdin stays open.
     */
    private fun startClaude(directory: String, arguments: List<String>): Process {
        val runtime = checkNotNull(settings.installedRuntime()) { "The Linux environment is not installed" }
        FileOps.prepare(runtime.rootfs)
        val workspaceDir = File(installDir, "workspace").apply { mkdirs() }
        return ProcessBuilder(buildClaudeCommand(runtime, workspaceDir, directory, arguments, false))
            .redirectErrorStream(true)
            .apply {
                environment().clear()
                environment().putAll(buildClaudeEnv(runtime, workspaceDir, pathProvider()))
            }
            .start()
    }

    /** Adds the user's prompt to the session's messages and reports the turn busy. Call under the host's lock. */
    fun recordUserMessage(sessionId: String, text: String, model: String?, attachments: List<PromptAttachment>) {
        val id = "user-${UUID.randomUUID()}"
        val now = System.currentTimeMillis()
        val info = OpenCodeMessageInfo(id, sessionId, "user", OpenCodeTime(now, now), model = model?.let { OpenCodeModelReference("claude-code", it) })
        val parts = listOf(OpenCodePart("$id-text", sessionId, id, "text", text = text)) +
            attachments.mapIndexed { index, file -> OpenCodePart("$id-file-$index", sessionId, id, "file", filename = file.filename, mime = file.mime, url = file.url) }
        messageStore.append(sessionId, OpenCodeMessage(info, parts))
        messageStore.publish()
        pendingPrompts[sessionId] = text
        sessionStates[sessionId] = "busy"
        publishSessions()
        events.emit(OpenCodeEvent.SessionStatusChanged(sessionId, "busy"))
        events.emit(OpenCodeEvent.MessageUpdated(info))
        parts.forEach { events.emit(OpenCodeEvent.MessagePartUpdated(it)) }
    }

    /**
     * One line of a session's output: an assistant or user record becomes messages and events
     * through [mapper]; a result record ends the turn (its usage and cost, its error when it
     * failed, then idle); a line that is no record (the CLI's own output) is logged.
     */
    internal fun handleStreamLine(sessionId: String, mapper: ClaudeSessionMapper, stream: String, line: String) {
        val root = runCatching { json.parseToJsonElement(line) as? JsonObject }.getOrNull()
        if (root == null) {
            if (line.isNotBlank()) Log.d("ClaudeCode", "$sessionId $stream: $line")
            return
        }
        synchronized(this) {
            root.getStringValue("session_id")?.let { reportedId ->
                if (recordResumeAccounting.put(sessionId, reportedId) != reportedId && sessionIds[sessionId] != reportedId) {
                    sessionIds[sessionId] = reportedId
                    persist()
                }
            }
            when (root.getStringValue("type")) {
                "assistant", "user" -> {
                    val parsed = mapper.processRecord(root, null)
                    parsed.messages.forEach { messageStore.append(sessionId, it) }
                    if (parsed.messages.isNotEmpty()) messageStore.publish()
                    parsed.messages.forEach { events.emit(OpenCodeEvent.MessageUpdated(it.info)) }
                    parsed.events.forEach(events::emit)
                }
                "result" -> {
                    val cost = (root["total_cost_usd"] as? JsonPrimitive)?.doubleOrNull
                    mapper.applyUsage(root, cost)?.let { updated ->
                        messageStore.append(sessionId, updated)
                        messageStore.publish()
                        events.emit(OpenCodeEvent.MessageUpdated(updated.info))
                    }
                    mapper.turnFinished = true
                    pendingPrompts.remove(sessionId)
                    if (processes[sessionId]?.mapper === mapper) sessionStates[sessionId] = "idle"
                    publishSessions()
                    if ((root["is_error"] as? JsonPrimitive)?.booleanOrNull == true) {
                        val reason = root.getStringValue("result") ?: root.getStringValue("subtype") ?: cliErrors.turnStopped(null, null)
                        events.emit(OpenCodeEvent.SessionError(sessionId, reason))
                    }
                    events.emit(OpenCodeEvent.SessionIdle(sessionId))
                }
            }
        }
    }

    /**
     * After [process]'s output has ended: it is given a moment to exit (then stopped) and, when it
     * is still the session's process, the session has none any more.
     */
    internal fun finishActiveProcess(sessionId: String, process: Process) {
        if (!process.waitFor(5, TimeUnit.SECONDS)) process.destroyForcibly()
        synchronized(this) {
            val running = processes[sessionId]
            if (running != null && running.process === process) {
                processes.remove(sessionId)
                sessionStates.remove(sessionId)
                pendingPrompts.remove(sessionId)
                publishSessions()
            }
        }
    }

    // The model list (ModelListingContinuation): the CLI run in the installed runtime with the
    // initialize and list_models control requests, its replies read with the host's json.
    val runtimeProvider: () -> InstalledRuntime? get() = settings::installedRuntime
    val installDir: File get() = settings.installDir
    /** The CLI's home in the guest. */
    val pathProvider: () -> String = { "/root" }
    val fetchConfig: Json get() = json

    /** The models the CLI lists, for the model catalog (AppSettings' fetchModels); empty when it listed none. */
    suspend fun claudeModels(): List<ClaudeModelInfo> = listModels()?.filterIsInstance<ClaudeModelInfo>().orEmpty()

    /**
     * Gives [lines] what the CLI wrote to its stderr log (logs/claude-stderr.log) from now until
     * [process] ends.
     */
    internal suspend fun collectStderr(process: Process, lines: kotlin.jvm.internal.Ref.ObjectRef<List<String>?>) {
        val log = File(installDir, "logs/claude-stderr.log")
        val start = log.length()
        kotlinx.coroutines.runInterruptible { process.waitFor() }
        val bytes = runCatching { log.readBytes() }.getOrNull() ?: return
        lines.element = String(bytes, minOf(start, bytes.size.toLong()).toInt(), bytes.size - minOf(start, bytes.size.toLong()).toInt())
            .lines().filter(String::isNotBlank)
    }

    /** Stops the process of [sessionId]; false when none was running. */
    fun cancelSession(sessionId: String): Boolean {
        val running = processes.remove(sessionId) ?: return false
        running.job.cancel()
        running.process.destroy()
        sessionStates.remove(sessionId)
        pendingPrompts.remove(sessionId)
        publishSessions()
        return true
    }

    companion object {
        /**
         * The models of a model-list collection: its models (a note is logged), else null, logged
         * with the CLI's stderr lines.
         */
        internal fun buildModelList(outcome: ModelListOutcome, stderrLines: List<String>?): List<ClaudeModelInfo>? {
            if (outcome is ModelsState) {
                outcome.note?.let { Log.i("ClaudeCodeRuntime", "Claude Code models: $it") }
                return outcome.models
            }
            Log.w("ClaudeCodeRuntime", "Claude Code listed no models: $outcome ${stderrLines.orEmpty().takeLast(10).joinToString("\n")}")
            return null
        }

        /** The stream-JSON line of one user prompt: its text, then its images as base64 blocks. */
        fun buildUserMessage(text: String, attachments: List<PromptAttachment>): JsonObject = buildJsonObject {
            put("type", "user")
            putJsonObject("message") {
                put("role", "user")
                put("content", buildJsonArray {
                    add(buildJsonObject { put("type", "text"); put("text", text) })
                    for (file in attachments) {
                        val data = file.url.takeIf { it.startsWith("data:") && file.mime.startsWith("image/") }?.substringAfter("base64,", "")
                        if (!data.isNullOrEmpty()) {
                            add(buildJsonObject {
                                put("type", "image")
                                putJsonObject("source") { put("type", "base64"); put("media_type", file.mime); put("data", data) }
                            })
                        } else {
                            add(buildJsonObject { put("type", "text"); put("text", "Attached file: ${file.workspacePath ?: file.filename}") })
                        }
                    }
                })
            }
        }
    }
}

/**
 * The arguments of a session's `claude`: prompts as stream-JSON on stdin, records as stream-JSON
 * on stdout, in the session's permission mode, model, effort and preset system prompt, resuming
 * [sessionId]'s transcript or starting it.
 */
fun claudeStreamArguments(sessionId: String, resume: Boolean, permissionMode: PermissionMode, model: String?, effort: String?, systemPrompt: String?): List<String> = buildList {
    addAll(listOf("-p", "--input-format", "stream-json", "--output-format", "stream-json", "--verbose"))
    addAll(listOf("--permission-mode", permissionMode.wireName))
    if (!model.isNullOrBlank()) addAll(listOf("--model", model))
    if (!effort.isNullOrBlank()) addAll(listOf("--effort", effort))
    if (!systemPrompt.isNullOrBlank()) addAll(listOf("--append-system-prompt", systemPrompt))
    addAll(listOf(if (resume) "--resume" else "--session-id", sessionId))
}

/** Runs [block] after each burst of [signal], once it has been quiet for [millis]. */
suspend fun <T> collectDebounced(signal: Flow<T>, millis: Long, block: suspend () -> Unit) {
    @OptIn(kotlinx.coroutines.FlowPreview::class)
    signal.debounce(millis).collect { block() }
}
