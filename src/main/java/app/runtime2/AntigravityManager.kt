/*
 * Keeps the app's Antigravity chat sessions. Session records are loaded from a JSON file at
 * construction and rewritten by saveRecords, while message parts go through a message store, a
 * fallback cache and the shared event flow. Chat turns run through AntigravityTurn, and
 * runExclusive serializes work per session with a mutex; abort and shutdown stop the ACP prompt
 * and any process registered for a session. One-off shell scripts run inside the proot runtime
 * with a cleared environment and a timeout. While a subagent runs, pollSessionParts rereads the
 * tail of its JSON-lines transcript, rebuilds the child parts with buildChildParts, and emits
 * throttled updates until the child finishes or goes idle.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.OpenCodePart
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.decodeFromJsonElement
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * Manages Antigravity sessions: their persisted records and message parts, the ACP client,
 * and the processes running inside the proot runtime.
 */
class AntigravityManager(val dataDir: File, val runtimeProvider: () -> InstalledRuntime?, val githubTokenProvider: () -> String) {

    /**
     * Hot event stream for part and session updates. tryEmit never suspends, so while subscribers
     * are present and 128 events are already buffered, further events are dropped instead of
     * blocking the caller.
     */
    val eventSink = MutableSharedFlow<OpenCodeEvent>(extraBufferCapacity = 128)
    val json = Json { ignoreUnknownKeys = true }

    private val sessionsFile = File(dataDir, "antigravity-sessions.json")
    /**
     * Insertion-ordered map keyed by appSessionId. Because it is a synchronized map, iterating it
     * in saveRecords must hold its monitor.
     */
    internal val sessionRecords = Collections.synchronizedMap(linkedMapOf<String, AntigravitySessionRecord>())

    internal val messageStore = AntigravityMessageStore(File(dataDir, "antigravity-messages.json"), json)

    /**
     * Processes by session id. abortSession and shutdown look them up here, and pollSessionParts
     * treats a missing entry as the child having no running process.
     */
    private val processes = ConcurrentHashMap<String, Process>()

    internal val pendingRequests = ConcurrentHashMap<String, Any>()

    /** The message history, which runningSubagentsJob copies under its monitor. */
    internal val messageCache: AntigravityMessageStore get() = messageStore

    /**
     * Called when the subagent log load of [callId] ends, normally or not: forgets it, unless a
     * newer load took its place, so a later read of the chat starts another while the part runs.
     */
    internal fun hydrateFailure(callId: String, task: kotlinx.coroutines.Job, cause: Throwable?) {
        pendingRequests.computeIfPresent(callId) { _, entry -> entry.takeIf { (it as? Pair<*, *>)?.second !== task } }
    }

    /**
     * Holds parts the message store did not accept, keyed by part id. It is written only under
     * lock in emitPartUpdate.
     */
    val partCache = ConcurrentHashMap<String, OpenCodePart>()
    /**
     * Monitor that makes the message store update and the fallback cache write happen as one step.
     */
    internal val lock = Any()

    // Serializes turns per session.
    private val chatMutexes = ConcurrentHashMap<String, kotlinx.coroutines.sync.Mutex>()

    internal val sessionIds = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

    /**
     * Session ids that abortSession and shutdown mark as interrupted before they signal or destroy
     * the process.
     */
    private val interruptSignals = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

    private val workspaceManager = WorkspaceManager(dataDir, runtimeProvider, githubTokenProvider)

    // Supervisor scope so one failing session doesn't cancel others.
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // ACP client; starts its transport through launchAcpTransport and forwards events to eventSink.
    internal val acpTransport: AcpClient = AcpClient(
        ::launchAcpTransport,
        { eventSink.tryEmit(it) },
    )

    // Set when an existing sessions file could not be read, so saveRecords keeps a copy of it first.
    @Volatile private var recordsUnreadable = false

    /**
     * A missing sessions file leaves the map empty. Records that fail to decode are skipped, and a
     * file that cannot be read is copied aside before the next save. When two records share an
     * appSessionId, the later one wins.
     */
    init {
        try {
            if (sessionsFile.exists()) {
                for (element in json.parseToJsonElement(sessionsFile.readText()) as JsonArray) {
                    val record = runCatching { json.decodeFromJsonElement<AntigravitySessionRecord>(element) }.getOrNull() ?: continue
                    sessionRecords[record.appSessionId] = record
                }
            }
        } catch (_: Throwable) { recordsUnreadable = true }
    }

    /** Starts a new ACP transport for [acpTransport]. */
    private fun launchAcpTransport(): AntigravityAcpTransport =
        AntigravityAcpTransport.launch(dataDir, runtimeProvider, githubTokenProvider)

    /**
     * Polls a child session's transcript log and mirrors it into the subagent tool part
     * until the child finishes or stays idle without a running process.
     */
    internal suspend fun pollSessionParts(
        sessionId: String,
        toolPart: OpenCodePart,
        childUri: String,
    ) {
        // quietSince marks the last change to the log. lastLen and lastMod start at -1, so the
        // first existing file always counts as changed.
        var quietSince = System.currentTimeMillis()
        var lastUpdate = 0L
        var lastLen = -1L
        var lastMod = -1L
        val minFlushInterval = 5_000L

        var current = toolPart
        // The runtime home and log file are resolved again on every pass, so a log that appears
        // late is picked up on a later pass.
        while (currentCoroutineContext().isActive) {
            val now = System.currentTimeMillis()
            val runtimeRootfs = getRuntimeHome()
            val file = resolveLogFile(runtimeRootfs, childUri)

            // A change in size or modification time triggers a full reread of the tail. Otherwise
            // only the idle check runs.
            if (file != null && (file.length() != lastLen || file.lastModified() != lastMod)) {
                lastLen = file.length()
                lastMod = file.lastModified()
                quietSince = now

                val entries = readEntries(file)
                val toolCallId = toolPart.id ?: ""
                val childParts = buildChildParts(toolCallId, sessionId, entries)

                // The child counts as finished only when its latest typed record meets all of
                // these: it is a PLANNER_RESPONSE, its status is DONE (a missing status counts as
                // DONE), it has no tool calls, and its content is not blank. That content becomes
                // the final text.
                val lastRecord = entries.lastOrNull { PartUtils.getStringValue(it, "type") != null }
                val lastType = lastRecord?.let { PartUtils.getStringValue(it, "type") }
                val lastStatus = lastRecord?.let { PartUtils.getStringValue(it, "status") ?: "DONE" }
                val hasToolCalls = (lastRecord?.get("tool_calls") as? JsonArray)?.isNotEmpty() ?: false

                val finalText = if (lastRecord != null && lastType == "PLANNER_RESPONSE" && lastStatus == "DONE" && !hasToolCalls) {
                    PartUtils.getStringValue(lastRecord, "content")?.takeIf { it.isNotBlank() }
                } else null

                val isDone = finalText != null
                val newStatus = if (isDone) "completed" else "running"
                // Only the first MAX_SUBAGENT_PARTS child parts are encoded into the tool part,
                // which bounds its size.
                val capped = childParts.take(MAX_SUBAGENT_PARTS).map { json.encodeToJsonElement<OpenCodePart>(it) }
                val updated = PartUtils.updatePartStatus(current, newStatus, JsonArray(capped), finalText)

                // The first change always flushes because lastUpdate starts at 0. After that,
                // flushes happen at most every 5 s. For example, with changes at 0 s, 2 s and 6 s,
                // the changes at 0 s and 6 s are flushed and the one at 2 s is only emitted. The
                // final completed update always flushes.
                val shouldFlush = isDone || (now - lastUpdate >= minFlushInterval)
                if (updated != current) {
                    emitPartUpdate(sessionId, updated, shouldFlush)
                }
                if (shouldFlush) lastUpdate = now

                if (isDone) break
                current = updated
            } else if (now - quietSince >= SUBAGENT_IDLE_TIMEOUT_MS && processes[sessionId] == null) {
                val status = if (file != null) "completed" else "error"
                val updated = PartUtils.updatePartStatus(current, status, current.state?.get("subagent_parts"), null)
                emitPartUpdate(sessionId, updated, flush = true)
                break
            }
            // Polls once per second. Cancelling the calling coroutine ends the loop at this delay
            // or at the next isActive check.
            delay(1000)
        }
    }

    /**
     * Runs [block] while holding the session's mutex; fails if the mutex can't be taken within 30 minutes.
     */
    internal suspend fun <T> runExclusive(sessionId: String, block: suspend () -> T): T {
        // putIfAbsent makes concurrent callers share one Mutex per session; a caller that loses
        // the race uses the winner's instance.
        val mutex = Mutex().let { chatMutexes.putIfAbsent(sessionId, it) ?: it }
        val owner = Any()
        // If the timeout fires, the result falls back to holdsLock(owner). A lock that this owner
        // holds despite the timeout therefore still counts as acquired.
        val acquired = withTimeoutOrNull(TimeUnit.MINUTES.toMillis(30L)) {
            mutex.lock(owner)
            true
        } ?: mutex.holdsLock(owner)
        if (!acquired) {
            throw IllegalStateException("Antigravity is busy with this chat")
        }
        try {
            return block()
        } finally {
            // Unlocks with the same owner token that was used to lock.
            mutex.unlock(owner)
        }
    }

    /**
     * Runs a single, bounded shell script inside the Antigravity rootfs proot. Output is
     * captured via file redirection. Returns null on non-zero exit, timeout, or error.
     */
    fun runCommand(cwd: String, script: String): String? {
        // Without an installed runtime nothing runs and the result is null.
        val runtimeInfo = runtimeProvider() ?: return null
        val logDir = File(dataDir, "logs").also { it.mkdirs() }
        
        // Stdout goes to a temp file under logs, which the finally block deletes whatever the
        // outcome.
        val outFile = try { File.createTempFile("antigravity-cmd-", ".log", logDir) } catch (_: Throwable) { null }
            ?: return null
        val errFile = File(outFile.path + ".err")
        try {
            val process = runCatching {
                val workDir = File(dataDir, "workspace").also { it.mkdirs() }
                // A blank cwd falls back to /workspace. The host workspace directory is passed to
                // the proot command builder alongside it.
                val cmd = CommandBuilder.prootCommand(runtimeInfo, workDir.absolutePath, cwd.ifBlank { "/workspace" }) + listOf("/usr/bin/sh", "-c", script)
                val pb = ProcessBuilder(cmd)
                    .directory(dataDir)
                    .redirectErrorStream(false)
                    .redirectError(ProcessBuilder.Redirect.to(errFile))
                    .redirectOutput(ProcessBuilder.Redirect.to(outFile))
                // The inherited environment is dropped. The script sees only the variables that
                // CommandBuilder.prootEnvironment supplies, including the token from
                // githubTokenProvider.
                pb.environment().clear()
                val tmp = File(dataDir, "proot-tmp").also { it.mkdirs() }
                pb.environment().putAll(CommandBuilder.prootEnvironment(runtimeInfo, tmp, githubTokenProvider()))
                pb.start()
            }.getOrNull() ?: return null
            // Scripts get 60 s. On timeout the process is killed forcibly and the result is null,
            // the same as for any non-zero exit.
            if (!process.waitFor(60, TimeUnit.SECONDS)) { process.destroyForcibly(); return null }
            if (process.exitValue() != 0) return null
            return outFile.readText()
        } catch (_: IOException) {
            return null
        } finally {
            outFile.delete()
            errFile.delete()
        }
    }

    /**
     * Destroys a process and waits up to 3s for it to exit.
     */
    internal fun destroyProcess(process: Process) {
        // destroyAndWait runs first. The extra wait of up to 3 s happens only when the process is
        // still alive afterwards.
        destroyAndWait(process)
        if (process.isAlive) {
            process.waitFor(3L, TimeUnit.SECONDS)
        }
    }

    /**
     * Aborts the running prompt and interrupts the session's process, if any.
     */
    suspend fun abortSession(sessionId: String) {
        // The ACP prompt is aborted first, even when no process is registered for the session.
        acpTransport.abortPrompt(sessionId)

        val process = processes[sessionId]
        if (process != null) {
            // The session is flagged before the escape byte is written. A failed write is ignored,
            // and the process is still destroyed if it is alive.
            interruptSignals.add(sessionId)
            try {
                // Escape key
                process.outputStream.write(27)
                process.outputStream.flush()
            } catch (t: Throwable) {}
            if (process.isAlive) destroyProcess(process)
        }
    }

    /**
     * Closes the ACP transport and stops all session processes.
     */
    fun shutdown() {
        // getAndSet(null) hands the active session to a single caller, so a repeated shutdown
        // finds null and closes nothing a second time.
        val transport = acpTransport.activeSession.getAndSet(null)
        if (transport != null) {
            acpTransport.closeSession(transport)
        }
        val keys = processes.keys.toList()
        for (key in keys) {
            // remove returns null when another caller already took the entry, and that key is then
            // skipped.
            val proc = processes.remove(key) ?: continue
            interruptSignals.add(key)
            if (proc.isAlive) destroyProcess(proc)
        }
    }

    /**
     * Prefers the dedicated Antigravity rootfs and falls back to the general rootfs. Returns null
     * when there is no runtime.
     */
    fun getRuntimeHome() = runtimeProvider()?.let { it.antigravityRootfs ?: it.rootfs }

    /** agy's MCP config file in the rootfs (as McpConfigManager names it), or null without a runtime. */
    fun configFile(): File? = getRuntimeHome()?.let { File(it, McpConfigManager.agentConfigPaths.getValue("antigravity")) }
    fun getRecord(sessionId: String): AntigravitySessionRecord? = sessionRecords[sessionId]
    /**
     * Drops the cached list so the next getItems call loads again, and resets the state flow to
     * null.
     */
    fun clearCache() { cachedItems = null; stateFlow.value = null }

    /** Drops the cached list and loads it again (AsyncReloadTask). */
    fun reloadCache() {
        clearCache()
        getItems()
    }

    fun isAgyInstalled(): Boolean {
        val runtimeInfo = runtimeProvider() ?: return false
        // Installed means the agy binary at this path under the chosen rootfs exists and is
        // executable.
        return (runtimeInfo.antigravityRootfs ?: runtimeInfo.rootfs).resolve("usr/local/bin/agy").canExecute()
    }

    /**
     * Volatile, so a list stored by one thread is visible to others. Two threads may both load
     * while nothing is cached.
     */
    @Volatile private var cachedItems: List<Any>? = null

    /** Returns the cached items, loading them from the runtime when nothing non-empty is cached yet. */
    fun getItems(): List<Any> {
        var items = cachedItems
        if (items == null) {
            items = try {
                val runtimeInfo = runtimeProvider()
                if (runtimeInfo != null) {
                    val workDir = File(dataDir, "workspace").also { it.mkdirs() }
                    AntigravityCli.await { AntigravityCli.listModels(this, runtimeInfo, workDir) } ?: emptyList()
                } else {
                    emptyList()
                }
            } catch (_: Throwable) {
                emptyList()
            }
            // Only a non-empty result is cached. A load that fails or returns nothing therefore
            // gives an empty list and is retried on every call.
            if (items.isNotEmpty()) cachedItems = items
        }
        return items
    }

    /** Writes all session records to the sessions file. */
    fun saveRecords() {
        // The snapshot is taken under the synchronized map's own monitor, because iterating its
        // values without it is not guarded against concurrent changes.
        val list = synchronized(sessionRecords) { sessionRecords.values.toList() }
        // Writes are serialized on the file object. The whole file is rewritten each time, and
        // write errors are ignored.
        synchronized(sessionsFile) {
            try {
                sessionsFile.parentFile?.mkdirs()
                if (recordsUnreadable && sessionsFile.exists()) {
                    sessionsFile.copyTo(File(dataDir, "antigravity-sessions.json.bak"), overwrite = true)
                }
                recordsUnreadable = false
                sessionsFile.writeText(json.encodeToString(list))
            } catch (_: Throwable) {}
        }
    }

    /**
     * Stores the part and emits an update event; the message store is flushed when requested.
     */
    fun emitPartUpdate(sessionId: String, part: OpenCodePart, flush: Boolean) {
        val stored: Boolean
        // Storing and the cache fallback happen under lock, so a part ends up either stored or
        // cached. A part without an id that the store rejects is only emitted.
        synchronized(lock) {
            stored = messageStore.updatePart(part, sessionId)
            if (!stored) {
                val id = part.id
                if (id != null) {
                    partCache[id] = part
                }
            }
        }
        // Flushing happens outside lock and only for parts the store accepted.
        if (stored && flush) {
            messageStore.save()
        }
        // The event is emitted in every case, whether the part was stored, cached or neither.
        eventSink.tryEmit(OpenCodeEvent.MessagePartUpdated(part))
    }

    /** Runs one chat turn on the IO dispatcher. */
    suspend fun chat(
        sessionId: String,
        directory: String,
        prompt: String,
        model: String,
        agent: String,
        variant: String,
        attachments: List<Any>,
        listener: AntigravityTurnListener,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // The turn runs on the IO dispatcher, and its Result is returned to the caller.
        AntigravityTurn(this@AntigravityManager, directory, sessionId, model, attachments, prompt, agent, variant, listener).run()
    }

    /** Sets a session's title and saves the records. */
    fun renameSession(sessionId: String, title: String) {
        // Unknown ids are ignored. A known record is replaced with a copy carrying the new title
        // and the current time, and then all records are saved.
        val record = sessionRecords[sessionId] ?: return
        sessionRecords[sessionId] = record.copy(updatedAt = System.currentTimeMillis(), title = title)
        saveRecords()
    }

    /** Reads the installed Antigravity version; null when the runtime or the agy binary is missing. */
    fun readAgyVersion(): String? {
        // Requires both a runtime home and an executable agy binary.
        val home = getRuntimeHome()?.takeIf { isAgyInstalled() } ?: return null
        val version = try {
            File(home, "usr/local/share/and-code/antigravity-version").readText().trim().ifEmpty { null }
        } catch (_: Throwable) {
            null
        }
        // A missing, unreadable or blank version file yields the fixed fallback string instead of
        // null.
        return version ?: "1.5.27"
    }

    /**
     * Reads at most the last MAX_TRANSCRIPT_TAIL_BYTES of the file, with the offset they start at.
     */
    private fun readTail(file: File): Pair<ByteArray, Long>? = try {
        java.io.RandomAccessFile(file, "r").use { raf ->
            val len = raf.length()
            // For example, a 3,000,000-byte file gives start 1,951,424 and reads 1,048,576 bytes,
            // while a 500-byte file is read from offset 0.
            val start = maxOf(len - MAX_TRANSCRIPT_TAIL_BYTES, 0L)
            raf.seek(start)
            // The length fits in an Int because it is capped at MAX_TRANSCRIPT_TAIL_BYTES.
            val buf = ByteArray((len - start).toInt())
            raf.readFully(buf)
            buf to start
        }
    } catch (_: Throwable) { null }

    /**
     * Maps a log URI (plain path or file: URI) to a regular file inside the runtime home.
     */
    private fun resolveLogFile(home: File?, logUri: String): File? {
        if (home == null) return null
        val containerPath = try {
            val uri = java.net.URI(logUri)
            // A string without a scheme is used as a path, and a file: URI uses its decoded path.
            // Any other scheme, or a string that cannot be parsed, gives null.
            if (uri.scheme == null) logUri else if (uri.scheme == "file") uri.path else null
        } catch (_: Throwable) { null } ?: return null
        // Only absolute container paths are accepted. They are resolved relative to the runtime
        // home, so /tmp/a.jsonl under home /rt becomes /rt/tmp/a.jsonl.
        if (!containerPath.startsWith("/")) return null
        val root = home.toPath().normalize()
        val target = root.resolve(containerPath.trimStart('/')).normalize()
        // After normalizing, paths that climb out of the root through ".." are rejected, and so is
        // the root itself.
        if (!target.startsWith(root) || target == root) return null
        // Only an existing regular file is returned.
        return target.toFile().takeIf { it.isFile }
    }

    /**
     * Parses the file's tail as JSON lines; a possibly cut first line is skipped.
     */
    private fun readEntries(file: File): List<JsonObject> {
        // When the tail starts past offset 0, its first line may begin mid-record, so it is
        // dropped. Lines that are not JSON objects are skipped.
        val (bytes, bufferStart) = readTail(file) ?: return emptyList()
        return String(bytes, Charsets.UTF_8)
            .lines()
            .let { if (bufferStart > 0L) it.drop(1) else it }
            .mapNotNull { line -> runCatching { json.parseToJsonElement(line) as? JsonObject }.getOrNull() }
    }

    /**
     * Translates internal steps into assistant text and tool call parts.
     */
    private fun buildChildParts(toolCallId: String, sessionId: String, entries: List<JsonObject>): MutableList<OpenCodePart> {
        // All child parts share this message id, which is derived from the parent tool call id.
        val partId = "$toolCallId-child"
        val parts = mutableListOf<OpenCodePart>()
        var i = 0
        while (i < entries.size) {
            val step = entries[i]
            // Only PLANNER_RESPONSE entries produce parts. Other entries are read as results of
            // the preceding planner step.
            if (PartUtils.getStringValue(step, "type") != "PLANNER_RESPONSE") { i++; continue }
            // Without a step_index, the entry's position in the list is used instead.
            val stepIndex = PartUtils.getStringValue(step, "step_index") ?: i.toString()

            PartUtils.getStringValue(step, "content")?.takeIf { it.isNotBlank() }?.let { text ->
                parts.add(
                    OpenCodePart(
                        id = "$toolCallId-c$stepIndex-text",
                        sessionId = sessionId,
                        messageId = partId,
                        type = "text",
                        text = text,
                    )
                )
            }

            // Collects the entries after the step up to the next entry whose type is in
            // PartUtils.PART_TYPES. These results are matched to the tool calls by position.
            var j = i + 1
            val results = mutableListOf<JsonObject>()
            while (j < entries.size) {
                val type = PartUtils.getStringValue(entries[j], "type")
                if (type in PartUtils.PART_TYPES) break
                results.add(entries[j])
                j++
            }
            // A later part-type entry means work continued past this step, so all of its tool
            // calls count as finished.
            val isComplete = j < entries.size

            val toolCalls = (step["tool_calls"] as? JsonArray) ?: emptyList()
            toolCalls.forEachIndexed { k, tc ->
                val obj = tc as? JsonObject ?: return@forEachIndexed
                // Tool call k takes the k-th collected result. For example, with three calls and
                // one result on an unfinished step, call 0 is done if that result's status is DONE
                // or absent, and calls 1 and 2 stay running.
                val result = results.getOrNull(k)
                val done = when {
                    isComplete -> true
                    result != null -> (PartUtils.getStringValue(result, "status") ?: "DONE") == "DONE"
                    else -> false
                }
                // Ids combine the tool call id, the step index and the call position, so every
                // poll of the same log yields the same ids.
                val partToolId = "$toolCallId-c$stepIndex-tool-$k"
                val toolName = PartUtils.getStringValue(obj, "name") ?: "tool"
                val stateMap = mutableMapOf<String, JsonElement>()
                stateMap["status"] = JsonPrimitive(if (done) "completed" else "running")
                // Missing args become an empty object, so input is always present.
                stateMap["input"] = obj["args"] ?: JsonObject(emptyMap())
                if (result != null) {
                    PartUtils.getStringValue(result, "content")?.let { stateMap["output"] = JsonPrimitive(it) }
                }
                parts.add(
                    OpenCodePart(
                        id = partToolId,
                        sessionId = sessionId,
                        messageId = partId,
                        type = "tool",
                        callId = partToolId,
                        tool = toolName,
                        state = stateMap,
                    )
                )
            }
            // Advances one entry at a time. Collected result entries are visited again but skipped
            // unless they are planner responses.
            i++
        }
        return parts
    }

    /**
     * Starts as null and is reset to null by clearCache. state exposes it read-only.
     */
    private val stateFlow = MutableStateFlow<Any?>(null)

    val state: StateFlow<Any?> = stateFlow.asStateFlow()

    // Members AntigravityProvider calls

    /** Part and session updates of every session. */
    val events: kotlinx.coroutines.flow.Flow<OpenCodeEvent> get() = eventSink

    val stateView: StateFlow<Any?> get() = state

    /** The session records by app session id; iterate them holding their monitor. */
    val records: MutableMap<String, AntigravitySessionRecord> get() = sessionRecords

    fun record(sessionId: String): AntigravitySessionRecord? = sessionRecords[sessionId]

    /** Questions and permission requests of running turns, answered over the ACP connection. */
    internal val interactions = AntigravityInteractions(acpTransport)

    // Members of the Antigravity install and removal jobs
    /** Drops the cached model list (the install job's cache.invalidate). */
    fun invalidate() = clearCache()

    /** agy's sign-in in this runtime (the removal job's workspaces). */
    val workspaces: WorkspaceManager get() = workspaceManager

    /** Ends the ACP connection and the processes of every session (before agy is removed). */
    fun disconnect() = shutdown()

    /** Drops what was read from the removed agy: the cached model list. */
    fun close() = clearCache()

    /** Loads the model list, so the first prompt does not wait for it. */
    suspend fun warmUp() {
        withContext(Dispatchers.IO) { getItems() }
    }

    /** Healthy when the agy binary is installed; the version is the installed one. */
    fun checkHealth(): Result<com.dalvaro.andcode.core.api.OpenCodeHealth> = runCatching {
        com.dalvaro.andcode.core.api.OpenCodeHealth(isAgyInstalled(), readAgyVersion().orEmpty())
    }

    /** Rewrites [sessionId]'s record with [change] and saves the records; unknown ids are ignored. */
    fun updateRecord(sessionId: String, change: (AntigravitySessionRecord) -> AntigravitySessionRecord): AntigravitySessionRecord? {
        val updated = synchronized(sessionRecords) {
            val record = sessionRecords[sessionId] ?: return null
            change(record).also { sessionRecords[sessionId] = it }
        }
        saveRecords()
        return updated
    }

    /**
     * Sends one prompt of [sessionId] in [workspace] while the session's mutex is held
     * (SendPromptCoroutine: a long prompt or attached files go through files in the workspace; the
     * user message is stored first, so it stays when the turn fails; the reply and the record
     * follow). The result is the assistant's text.
     */
    suspend fun sendMessage(
        sessionId: String,
        workspace: String,
        text: String,
        conversationId: String?,
        modelName: String?,
        variant: String?,
        attachments: List<com.dalvaro.andcode.core.api.PromptAttachment>,
        permissionMode: PermissionMode,
    ): Result<String> = runCatching {
        runExclusive(sessionId) {
            sendPromptCoroutine(sessionId, conversationId, conversationId, text, attachments, modelName, variant, workspace, permissionMode)
        }
    }

    /** [sessionId]'s stored messages, oldest first. */
    fun messages(sessionId: String): List<com.dalvaro.andcode.core.api.OpenCodeMessage> = messageStore.messages(sessionId)

    /** Adds a record for a new session in [directory] ("/workspace" when null). */
    fun createRecord(sessionId: String, directory: String?, title: String?) {
        sessionRecords[sessionId] = AntigravitySessionRecord(sessionId, workspace = directory ?: "/workspace", title = title)
        saveRecords()
    }

    /**
     * Forgets [sessionId]: its turn is aborted and its ACP mapping cleared, its record, history
     * and cached parts dropped. True when a record existed.
     */
    suspend fun deleteSession(sessionId: String): Boolean {
        sessionIds.add(sessionId)
        clearSession(sessionId)
        val removed = sessionRecords.remove(sessionId) != null
        synchronized(lock) { partCache.values.removeIf { it.sessionId == sessionId } }
        messageStore.removeSession(sessionId)
        saveRecords()
        messageStore.save()
        return removed
    }

    // Chat turns (AntigravityTurn)

    /**
     * Stores a finished turn: the assistant message (parts the store kept aside in partCache are
     * taken back), then the record with the ACP session id and the next step; SessionIdle follows.
     */
    internal fun recordTurn(sessionId: String, directory: String, result: AcpTurnResult, model: com.dalvaro.andcode.core.api.OpenCodeModelReference?) {
        result.assistantMessage?.let { assistant ->
            synchronized(lock) {
                messageStore.addMessage(
                    sessionId,
                    assistant.copy(
                        info = assistant.info.copy(model = model),
                        parts = assistant.parts.map { part -> partCache.remove(part.id) ?: part },
                    ),
                )
            }
            messageStore.save()
        }
        val record = sessionRecords[sessionId] ?: AntigravitySessionRecord(sessionId, workspace = directory.ifBlank { "/workspace" })
        sessionRecords[sessionId] = record.copy(conversationId = result.acpSessionId, lastStep = record.lastStep + 1, updatedAt = System.currentTimeMillis())
        saveRecords()
        eventSink.tryEmit(OpenCodeEvent.SessionIdle(sessionId))
    }

    companion object {
        /** Matches a dotted three-part version number. */
        private val VERSION_PATTERN: Pattern = Pattern.compile("""\b\d+\.\d+\.\d+\b""")

        // Caps how much of a transcript is read per poll at 1 MiB.
        private const val MAX_TRANSCRIPT_TAIL_BYTES = 1_048_576L
        // Upper bound on the child parts that are embedded in one subagent tool part.
        private const val MAX_SUBAGENT_PARTS = 200
        // Idle time after which polling stops, once no process is registered for the session.
        private const val SUBAGENT_IDLE_TIMEOUT_MS = 60_000L
    }
}
