/*
 * Runs prompts for many app sessions over one shared ACP connection, translating between app
 * session ids and ACP session ids in both directions. runPrompt opens the connection on demand
 * through ensureSession, maps or creates the ACP session, applies mode and model settings,
 * announces the assistant message, then waits on the prompt RPC. While it waits, the reader's
 * callbacks pass session updates through SessionUpdateMapper into eventSink and park permission
 * and question requests in the pending maps until a reply method answers them. When the connection
 * closes, releaseIfActive tears it down once and clears the id maps and pending requests, so the
 * next call reconnects.
 */
package app.runtime2

import app.acp.AcpPromptBlock
import app.acp.AcpRpcException
import app.acp.AssistantTurn
import app.acp.SessionUpdateMapper
import app.acp.withTypedCallbacks
import app.permission.PermissionRequest2
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.OpenCodeMessageInfo
import com.dalvaro.andcode.core.api.PromptAttachment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.io.EOFException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference

/**
 * ACP client を OpenCodeEvent ベースで扱うための client。
 *
 * 同期呼び出し (initialize / session/new / prompt) は RPC client 経由、
 * 非同期の session update は SessionUpdateMapper で OpenCodeEvent に変換して
 * eventSink に流す。
 *
 * 接続は 1 本で全 app session を兼用する。
 */
internal class AcpClient(
    private val sessionFactory: () -> AntigravityAcpTransport,
    private val eventSink: (OpenCodeEvent) -> Unit,
) {
    /**
     * The reader started in ensureSession runs in this scope; SupervisorJob keeps one child's
     * failure from cancelling the scope, so later connections can still start readers here.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Serialises connection setup in ensureSession so concurrent callers never create two
     * transports.
     */
    private val mutex = Mutex()
    /**
     * Holds the current connection or null; it is cleared only under the mutex or by the
     * compareAndSet in releaseIfActive.
     */
    internal val activeSession = AtomicReference<ActiveConnection?>(null)

    // app sessionId → ACP sessionId と、その逆引き
    internal val idByName = ConcurrentHashMap<String, String>()
    /**
     * Both maps are cleared together whenever a connection is released, so a mapping never
     * outlives the connection it was made on.
     */
    internal val nameById = ConcurrentHashMap<String, String>()

    // app sessionId → 最後に選択された option
    internal val sessionOptions = ConcurrentHashMap<String, UsageEntry>()

    // Assistant message builder per app session
    private val assistantSessions = ConcurrentHashMap<String, AssistantMessageBuilder>()

    // requestId → 応答待ちの permission / question
    private val pendingPermissions = ConcurrentHashMap<String, PendingPermission>()
    /**
     * Each entry keeps the client that raised the request, so the answer goes back over that same
     * client.
     */
    internal val pendingQuestions = ConcurrentHashMap<String, PendingQuestion>()

    // prompt 実行中の app session
    private val inFlightSessions: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /**
     * Steps run in order: the connection must exist before resolveSessionId can map the session,
     * and the turn must be registered before the prompt is sent.
     */
    suspend fun runPrompt(
        appSessionId: String,
        cwd: String,
        acpSessionId: String?,
        prompt: String,
        attachments: List<PromptAttachment>,
        model: String?,
        thought: String?,
        option: UsageEntry,
    ): AcpTurnResult {
        sessionOptions[appSessionId] = option
        val connection = ensureSession()
        val sessionId = resolveSessionId(connection, appSessionId, cwd, acpSessionId)
        applySessionModel(connection.client, sessionId, model, thought, option)
        // For app session s1 the id looks like s1-assistant- followed by the current epoch
        // milliseconds.
        val assistantMsgId = "$appSessionId-assistant-${System.currentTimeMillis()}"
        val builder = AssistantMessageBuilder(assistantMsgId, appSessionId, model)
        // The finally block removes this entry only if it is still this builder, so a newer turn
        // on the same app session keeps its own.
        assistantSessions[appSessionId] = builder
        inFlightSessions.add(appSessionId)

        // prompt 送信前に assistant message の開始を流す
        val mapper = connection.mapper
        // The turn id is made and stored under mapper.lock before the prompt is sent, and the same
        // id is announced in the MessageUpdated below.
        val messageId = synchronized(mapper.lock) {
            val id = assistantMsgId
            mapper.turns[sessionId] = AssistantTurn(id)
            id
        }
        val initEvents = listOf(
            OpenCodeEvent.MessageUpdated(
                OpenCodeMessageInfo(
                    id = messageId,
                    sessionId = sessionId,
                    role = "assistant",
                ),
            ),
        )
        // Every event passes through withEventSessionKey, so listeners see the app session id
        // rather than the ACP one.
        initEvents.forEach { event -> eventSink(event.withEventSessionKey(sessionId, appSessionId)) }
        try {
            // Suspends until the agent answers; streamed updates arrive meanwhile through
            // onSessionUpdate.
            val response = connection.client.prompt(
                sessionId = sessionId,
                parts = buildPromptParts(prompt, attachments),
            )
            // Uses the same lock as the registration above.
            synchronized(mapper.lock) {
                mapper.turns.remove(sessionId)
            }
            // 終了時の SessionIdle は eventSink に流さない
            listOf(OpenCodeEvent.SessionIdle(sessionId))

            // build may yield null, and then assistantText is empty. Otherwise only parts of type
            // text are joined, with a null text counting as empty: parts Hel, a tool part, and lo
            // give Hello.
            val message = builder.build()
            val assistantText = message?.parts
                ?.filter { it.type == "text" }
                ?.joinToString("") { it.text.orEmpty() }
                .orEmpty()

            // Case-insensitive, so Cancelled also counts; every other stop reason gives false.
            val cancelled = response.stopReason.equals("cancelled", ignoreCase = true)

            return AcpTurnResult(
                acpSessionId = sessionId,
                assistantMessage = message,
                finalText = assistantText,
                cancelled = cancelled,
            )
        } finally {
            // Runs on success and on failure alike, so the in-flight flag, the builder and the
            // session's pending requests are always cleared.
            inFlightSessions.remove(appSessionId)
            assistantSessions.remove(appSessionId, builder)
            clearSessionRequests(appSessionId)
        }
    }

    suspend fun replyPermission(
        requestId: String,
        reply: PermissionRequest2,
        always: Boolean,
    ): Boolean {
        val permission = pendingPermissions[requestId] ?: return false
        // The option id is chosen from the options offered in the original request.
        val optionId = selectPermissionOptionId(permission.options, reply, always)
        // Any exception from respondPermission yields false and leaves the entry pending, so the
        // caller can try again.
        val completed = runCatching {
            permission.client.respondPermission(
                requestId = permission.requestId,
                optionId = optionId,
            )
        }.fold(onSuccess = { true }, onFailure = { false })

        if (!completed) return false
        // The two-argument remove succeeds only if clearSessionRequests or releaseSession has not
        // already removed the entry and sent PermissionReplied, so the event is never sent twice.
        if (pendingPermissions.remove(requestId, permission)) {
            eventSink(OpenCodeEvent.PermissionReplied(permission.appSessionId, requestId))
        }
        return true
    }

    suspend fun acceptQuestion(
        requestId: String,
        answers: ArrayList<List<String>>,
    ): Boolean {
        val question = pendingQuestions[requestId] ?: return false
        val content = buildJsonObject {
            // Answers are matched to fields by position; a missing index counts as no answer.
            question.fields.forEachIndexed { index, field ->
                val rawAnswers = answers.getOrNull(index).orEmpty()
                    .map(String::trim)
                    .filter(String::isNotEmpty)
                // A field whose answers are all blank is left out of the content entirely.
                if (rawAnswers.isEmpty()) return@forEachIndexed
                if (field.isArray) {
                    // Array fields without a title table send the trimmed answers as they are.
                    if (field.titleToConst.isEmpty()) {
                        put(field.key, buildJsonArray {
                            rawAnswers.forEach { add(JsonPrimitive(it)) }
                        })
                        return@forEachIndexed
                    }
                    val selectedValues = ArrayList<String>()
                    val otherValues = ArrayList<String>()
                    // Known titles become their const values, and the rest join with ", " under
                    // otherKey. With titles Red to r and answers Red and teal, key gets [r] and
                    // otherKey gets teal. Without otherKey, unmatched answers are dropped.
                    rawAnswers.forEach { answer ->
                        val mapped = field.titleToConst[answer]
                        if (mapped != null) selectedValues += mapped
                        else otherValues += answer
                    }
                    if (selectedValues.isNotEmpty()) {
                        put(field.key, buildJsonArray {
                            selectedValues.forEach { add(JsonPrimitive(it)) }
                        })
                    }
                    if (otherValues.isNotEmpty() && field.otherKey != null) {
                        put(field.otherKey, otherValues.joinToString(", "))
                    }
                    return@forEachIndexed
                }
                // Single-value fields use only the first non-blank answer: a mapped const wins,
                // then otherKey, then the raw text under key.
                val answer = rawAnswers.first()
                val mapped = field.titleToConst[answer]
                when {
                    mapped != null -> put(field.key, mapped)
                    field.otherKey != null -> put(field.otherKey, answer)
                    else -> put(field.key, answer)
                }
            }
        }

        // If respond throws, false is returned and the question stays pending for a retry.
        val completed = runCatching {
            question.client.respond(
                requestId = question.requestId,
                action = "accept",
                content = content,
            )
        }.isSuccess

        if (!completed) return false
        pendingQuestions.remove(requestId, question)
        return true
    }

    /**
     * Declines the question, sending no content.
     */
    suspend fun cancelQuestion(requestId: String): Boolean {
        val question = pendingQuestions[requestId] ?: return false
        val completed = runCatching {
            question.client.respond(
                requestId = question.requestId,
                action = "cancel",
                content = null,
            )
        }.isSuccess

        // Removed only when the cancel reached the agent.
        if (completed) pendingQuestions.remove(requestId, question)
        return completed
    }

    suspend fun abortPrompt(appSessionId: String) {
        // Pending requests are cleared first, even when there is no live connection or no mapped
        // session.
        clearSessionRequests(appSessionId)
        val connection = activeSession.get() ?: return
        val sessionId = idByName[appSessionId] ?: return
        // Errors from cancelSession are swallowed, so abortPrompt never throws on them.
        runCatching {
            connection.client.cancelSession(sessionId)
        }
    }

    private suspend fun applySessionModel(
        client: app.acp.AcpClient,
        sessionId: String,
        model: String?,
        thought: String?,
        option: UsageEntry,
    ) {
        // mode is always sent, before any model change.
        client.setConfigOption(sessionId, "mode", option.mode)

        // A null, blank or "default" model stops here, keeping the session's current model and
        // thought level.
        val normalizedModel = model?.trim()?.takeIf { it.isNotEmpty() && it != "default" } ?: return
        // When splitEncodedId yields an entry, its providerId becomes the model id and its
        // optionId the fallback thought level. An explicit non-blank thought always wins.
        val encoded = splitEncodedId(normalizedModel).firstOrNull()
        val modelId = encoded?.providerId ?: normalizedModel
        val thoughtLevel = thought?.takeIf { it.isNotBlank() }
            ?: encoded?.optionId

        client.setConfigOption(sessionId, "model", modelId)

        if (thoughtLevel != null) {
            client.setConfigOption(sessionId, "thought_level", thoughtLevel)
        }
    }

    /**
     * Double-checked: a live connection is returned without locking, then checked again under the
     * mutex before a dead one is released and replaced.
     */
    private suspend fun ensureSession(): ActiveConnection {
        val existing = activeSession.get()
        if (existing?.transport?.isAlive() == true) return existing
        return mutex.withLock {
            val current = activeSession.get()
            if (current?.transport?.isAlive() == true) return current
            activeSession.getAndSet(null)?.let { releaseSession(it) }

            val transport = sessionFactory()
            val mapper = SessionUpdateMapper()
            // The callbacks are built before the client and connection exist, so they read these
            // refs later; anything that arrives before the refs are set is ignored.
            val connectionRef = AtomicReference<ActiveConnection?>(null)
            val clientRef = AtomicReference<app.acp.AcpClient?>(null)

            val client = app.acp.AcpClient.withTypedCallbacks(
                writer = transport.output,
                onSessionUpdate = { update ->
                    val sessionId = update.sessionId
                    val appSessionId = nameById[sessionId] ?: sessionId
                    mapper.process(sessionId, update).forEach { event ->
                        val keyed = event.withEventSessionKey(sessionId, appSessionId)
                        // The turn's builder keeps the latest state of each part for the reply.
                        (keyed as? OpenCodeEvent.MessagePartUpdated)?.let { partEvent ->
                            assistantSessions[appSessionId]?.let { builder -> synchronized(builder) { builder.partsById[partEvent.part.id] = partEvent.part } }
                        }
                        eventSink(keyed)
                    }
                },
                onPermissionRequested = { params, requestId ->
                    val requester = clientRef.get()
                    if (requester != null) {
                        val acpSessionId = params.sessionId
                        val appSessionId = nameById[acpSessionId] ?: acpSessionId
                        // The string content of the RPC id is the key that replyPermission and
                        // clearSessionRequests look up.
                        val key = requestId.content
                        pendingPermissions[key] = PendingPermission(requestId, appSessionId, params.options, requester)
                        mapper.permissionAsked(acpSessionId, key, params).forEach { event ->
                            eventSink(event.withEventSessionKey(acpSessionId, appSessionId))
                        }
                    }
                },
                onElicitationRequested = { params, requestId ->
                    val requester = clientRef.get()
                    if (requester != null) {
                        val acpSessionId = params.sessionId
                        val appSessionId = nameById[acpSessionId] ?: acpSessionId
                        // Unlike permissions, no event is sent here; the question waits only in
                        // pendingQuestions.
                        pendingQuestions[requestId.content] =
                            PendingQuestion(requestId, appSessionId, acpSessionId, params.fields, requester)
                    }
                },
                onClosed = { _ ->
                    connectionRef.get()?.let { connection -> releaseIfActive(connection) }
                },
            )
            clientRef.set(client)

            // When the reader ends for any reason, the completion handler releases the connection
            // if it is still current.
            val readerJob = client.startReader(scope, transport.input)
            readerJob.invokeOnCompletion {
                connectionRef.get()?.let { connection -> releaseIfActive(connection) }
            }
            // If initialize fails, the client and transport are closed and the error is rethrown;
            // activeSession stays null, so the next call tries again.
            val connection = try {
                client.initialize(clientVersion = "1.0.4")
                ActiveConnection(transport, client, mapper, readerJob)
            } catch (error: Throwable) {
                client.close(error)
                runCatching { transport.close() }
                throw error
            }
            connectionRef.set(connection)
            activeSession.set(connection)
            // If the reader ended before connectionRef was set, its completion handler saw null,
            // so this check does the release it missed.
            if (!readerJob.isActive) releaseIfActive(connection)
            connection
        }
    }

    /**
     * Returns the ACP session already mapped on this connection. Otherwise it loads the given ACP
     * id or, when none is given, starts a new session.
     */
    private suspend fun resolveSessionId(
        connection: ActiveConnection,
        appSessionId: String,
        cwd: String,
        acpSessionId: String?,
    ): String {
        idByName[appSessionId]?.let { return it }

        val sessionId = if (acpSessionId.isNullOrBlank()) {
            connection.client.newSession(cwd, emptyList()).sessionId
        } else {
            try {
                // Only AcpRpcException falls back to a new session; any other error reaches the
                // caller.
                connection.client.loadSession(acpSessionId, cwd, emptyList())
                acpSessionId
            } catch (error: AcpRpcException) {
                // 読み込めない session は新規作成で置き換える
                connection.client.newSession(cwd, emptyList()).sessionId
            }
        }
        idByName[appSessionId] = sessionId
        nameById[sessionId] = appSessionId
        return sessionId
    }

    // まだ現在の接続である場合だけ解放する
    private fun releaseIfActive(connection: ActiveConnection) {
        // Only the caller whose compareAndSet succeeds goes on, so each connection is released
        // once. If another connection is already current, this returns and a stale connection's
        // callbacks cannot tear down the newer one.
        while (!activeSession.compareAndSet(connection, null)) {
            if (activeSession.get() !== connection) return
        }
        releaseSession(connection)
    }

    /**
     * Closes the client, cancels the reader and closes the transport, ignoring transport errors.
     * Clearing the id maps makes resolveSessionId load or create sessions again on the next
     * connection.
     */
    internal fun releaseSession(connection: ActiveConnection) {
        connection.client.close(EOFException("ACP client closed"))
        connection.job.cancel()
        runCatching { connection.transport.close() }
        idByName.clear()
        nameById.clear()
        // The keys are copied first; remove returns null for an entry that was removed at the same
        // time, so PermissionReplied is sent only once per request.
        for (requestId in pendingPermissions.keys.toList()) {
            val permission = pendingPermissions.remove(requestId)
            if (permission != null) {
                eventSink(OpenCodeEvent.PermissionReplied(permission.appSessionId, requestId))
            }
        }
        // Questions are dropped without any event.
        pendingQuestions.clear()
    }

    internal fun clearSessionRequests(appSessionId: String) {
        // The conditional remove sends PermissionReplied only when this call took the entry out.
        pendingPermissions.entries
            .filter { it.value.appSessionId == appSessionId }
            .forEach { (requestId, permission) ->
                if (pendingPermissions.remove(requestId, permission)) {
                    eventSink(OpenCodeEvent.PermissionReplied(appSessionId, requestId))
                }
            }
        pendingQuestions.entries
            .filter { it.value.appSessionId == appSessionId }
            .forEach { (requestId, question) ->
                pendingQuestions.remove(requestId, question)
            }
    }

    /**
     * A non-blank prompt goes first as text, then each image attachment given as a data URL adds
     * its payload after base64,. For example, data:image/png;base64,AAA gives data AAA. Other
     * attachments are skipped.
     */
    private fun buildPromptParts(
        prompt: String,
        attachments: List<PromptAttachment>,
    ): List<AcpPromptBlock> = buildList {
        if (!prompt.isBlank()) {
            add(AcpPromptBlock(type = "text", text = prompt))
        }
        for (attachment in attachments) {
            if (attachment.mime.startsWith("image/") && attachment.url.startsWith("data:")) {
                val data = attachment.url.substringAfter("base64,", "")
                if (data.isNotEmpty()) {
                    add(AcpPromptBlock(type = "image", data = data, mimeType = attachment.mime))
                }
            }
        }
        // 画像も本文も無いときは空の text を送る
        if (isEmpty()) {
            add(AcpPromptBlock(type = "text", text = prompt))
        }
    }

    /**
     * event の sessionID を ACP の session id から app の sessionId に書き換える。
     */
    private fun OpenCodeEvent.withEventSessionKey(
        acpSessionId: String,
        appSessionId: String,
    ): OpenCodeEvent {
        // When both ids are equal, there is nothing to rewrite. Otherwise only the four event
        // types below get the app id, and all others pass through unchanged.
        if (acpSessionId == appSessionId) return this
        return when (this) {
            is OpenCodeEvent.MessageUpdated -> copy(info = info.copy(sessionId = appSessionId))
            is OpenCodeEvent.MessagePartUpdated -> copy(part = part.copy(sessionId = appSessionId))
            is OpenCodeEvent.PermissionAsked -> copy(request = request.copy(sessionId = appSessionId))
            is OpenCodeEvent.SessionIdle -> copy(sessionId = appSessionId)
            else -> this
        }
    }

    /** Tears down [connection] (AntigravityManager.shutdown, which took it out of [activeSession]). */
    fun closeSession(connection: ActiveConnection) = releaseSession(connection)
}
