/*
 * Runs the client side of a line-delimited JSON-RPC link to a child process: requests and replies
 * are written to the output stream, and a reader coroutine parses each stdout line and routes it.
 * Outgoing requests get increasing numeric ids and park a deferred in pendingRequests until
 * dispatch completes it from the matching response, or close fails it. Incoming `session/update`
 * notifications become typed signals; permission and elicitation requests go to callbacks that
 * later answer through respondPermission or respond. The closed flag, failure cause and held input
 * stream let close tear everything down once, and startReader must run before any awaited request
 * can complete.
 */
package app.acp

import app.acp.AcpJsonValueSerializer as ValueMapper
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import app.acp.send as sendLocked
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.contextual
import java.io.EOFException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

/**
 * JSON-RPC client for the Agent Client Protocol, spoken over a child process's stdio.
 * Requests go to [output]; the reader started by [startReader] parses the child's
 * stdout and emits typed Kotlin signals.
 */
internal class AcpClient(
    internal val output: OutputStream,
    private val onSessionUpdate: (AcpRuntimeSignal) -> Unit,
    private val onPermissionRequest: (JsonPrimitive, JsonObject?) -> Unit,
    private val onElicitation: (JsonPrimitive, JsonObject?) -> Unit,
    private val clientHandler: (ServerRequest) -> String?,
) {
    /** Hears of [close]; set by the typed-callback form (AcpServerRequests.kt). */
    internal var closeListener: ((Throwable) -> Unit)? = null

    private val codec = AcpJsonRpcCodec()
    private val json =
        Json {
            ignoreUnknownKeys = true
            // Null properties are left out when encoding, and absent nullable fields decode as
            // null.
            explicitNulls = false
            // Properties at their default value are still written, so the peer sees every field.
            encodeDefaults = true
            // Polymorphic values carry their subtype under "#type", which leaves a payload
            // property named "type" free.
            classDiscriminator = "#type"
            serializersModule =
                SerializersModule {
                    contextual(AcpConfigValue::class, ValueMapper)
                    contextual(AcpToolCallInput::class, ValueMapper)
                    contextual(AcpToolCallContent::class, ValueMapper)
                }
        }
    /**
     * Ids start at 1 and each request takes the next value, so the first three requests use 1, 2
     * and 3.
     */
    private val nextRequestId = AtomicLong(1)
    internal val closed = AtomicBoolean(false)
    /** The lock every write takes (SendMessageCoroutine.kt), so concurrent messages never interleave. */
    internal val dispatcher = Mutex()
    private val readerStarted = AtomicBoolean(false)
    /**
     * Holds the cause given to close, which becomes the cause of the exception thrown when
     * sendRequest races with close.
     */
    private val failure = AtomicReference<Throwable?>(null)
    /**
     * Kept so close can also close the child's stdout; getAndSet(null) ensures only one close call
     * reaches it.
     */
    private val input = AtomicReference<InputStream?>(null)
    /**
     * Entries are added by sendRequest and removed by dispatch on a response, by close, or by
     * sendRequest's finally block, whichever comes first.
     */
    private val pendingRequests = ConcurrentHashMap<Long, CompletableDeferred<JsonElement?>>()

    /**
     * Only the first call does anything; later causes are ignored.
     */
    fun close(cause: Throwable) {
        if (!closed.compareAndSet(false, true)) return
        failure.set(cause)
        // Iterates over a copy of the keys; remove returns the deferred only if nobody else took
        // it, so a request racing with a response is completed at most once.
        for (requestId in pendingRequests.keys.toList()) {
            pendingRequests.remove(requestId)?.completeExceptionally(cause)
        }
        // Stream close errors are swallowed so teardown always reaches the input stream.
        runCatching { output.close() }
        runCatching { input.getAndSet(null)?.close() }
        closeListener?.invoke(cause)
    }

    /**
     * Parse one JSON-RPC line from the ACP subprocess stdout and route it: responses
     * complete the matching pending request, `session/update` notifications go to
     * [onSessionUpdate], permission and elicitation requests go to their callbacks,
     * and any other server request is answered in the background. Lines that are
     * not JSON objects or match none of these shapes are dropped.
     */
    fun dispatch(scope: CoroutineScope, line: String) {
        val trimmed = line.trim()
        val parsed =
            if (trimmed.isNotEmpty() && trimmed.startsWith("{")) {
                runCatching { codec.json.parseToJsonElement(trimmed).jsonObject }.getOrNull()
            } else {
                null
            }
        if (parsed == null) return
        // A JSON null id counts as no id, and an object or array id is not a primitive, so it also
        // yields null.
        val id = (parsed["id"] as? JsonPrimitive)?.takeUnless { it is JsonNull }
        // Only integral ids give a number; a string id such as "abc" yields null.
        val numericId = id?.longOrNull
        val method = parsed.stringField("method")
        val message: ServerMessage =
            when {
                // Order matters: id plus method is a server request even with a string id; a
                // numeric id without method is a response; a method alone is a notification.
                id != null && method != null -> ServerRequest(id, method, parsed["params"] as? JsonObject)
                numericId != null -> {
                    val error =
                        parsed["error"]?.let { element ->
                            runCatching { codec.json.decodeFromJsonElement(AcpRpcError.serializer(), element) }.getOrNull()
                        }
                    Response(numericId, parsed["result"], error)
                }
                method != null -> Notification(parsed["params"] as? JsonObject, method)
                else -> return
            }
        when (message) {
            is Response -> {
                // Responses for ids no longer pending, for example after the waiter was cancelled,
                // are ignored.
                val pending = pendingRequests.remove(message.id) ?: return
                val error = message.error
                if (error != null) {
                    pending.completeExceptionally(AcpRpcException(error.code, error.message))
                } else {
                    pending.complete(message.result)
                }
            }
            is Notification -> {
                // All other notification methods are dropped.
                if (message.method != "session/update") return
                val params = message.params ?: return
                val sessionId = params.stringField("sessionId") ?: return
                val update = params["update"] as? JsonObject ?: return
                val updateType = update.stringField("sessionUpdate") ?: return
                val signal = decodeUpdateSignal(sessionId, updateType, update) ?: return
                onSessionUpdate(signal)
            }
            is ServerRequest -> {
                when (message.method) {
                    "session/request_permission" -> onPermissionRequest(message.id, message.params)
                    "elicitation/create" -> onElicitation(message.id, message.params)
                    else ->
                        scope.launch(Dispatchers.IO) {
                            send(clientHandler(message) ?: encodeMethodNotFound(message.id, message.method))
                        }
                }
            }
        }
    }

    /**
     * Map an ACP `session/update` payload to a runtime signal. Unrecognised update
     * types become [UnknownSessionUpdate]; known types missing a required field
     * yield null.
     */
    private fun decodeUpdateSignal(
        sessionId: String,
        updateType: String,
        update: JsonObject,
    ): AcpRuntimeSignal? {
        // For example a tool_call without status gets "pending" and one without title gets "",
        // while tool_call_update leaves absent fields null instead of defaulting them.
        return when (updateType) {
            "agent_message_chunk" -> (update["content"] as? JsonObject)?.stringField("text")?.let { AgentMessageChunk(sessionId, it) }
            "agent_thought_chunk" -> (update["content"] as? JsonObject)?.stringField("text")?.let { AgentThoughtChunk(sessionId, it) }
            "tool_call" -> {
                val toolCallId = update.stringField("toolCallId") ?: return null
                ToolCall(
                    sessionId = sessionId,
                    toolCallId = toolCallId,
                    title = update.stringField("title").orEmpty(),
                    status = update.stringField("status") ?: "pending",
                    kind = update.stringField("kind"),
                    rawInput = update.tryParseRawInput(),
                    rawOutput = update.tryParseToolCallContent(),
                )
            }
            "tool_call_update" -> {
                val toolCallId = update.stringField("toolCallId") ?: return null
                AcpUpdate(
                    sessionId = sessionId,
                    toolCallId = toolCallId,
                    status = update.stringField("status"),
                    title = update.stringField("title"),
                    rawInput = update.tryParseRawInput(),
                    rawOutput = update.tryParseToolCallContent(),
                )
            }
            "current_mode_update" -> update.stringField("currentModeId")?.let { modeId -> ModeChanged(sessionId, modeId) }
            else -> UnknownSessionUpdate(sessionId, updateType)
        }
    }

    /**
     * A null result yields a default AcpInitializeResult instead of failing.
     */
    suspend fun initialize(clientVersion: String): AcpInitializeResult {
        val payload =
            sendRequest { id ->
                AcpRequest(
                    id = JsonPrimitive(id),
                    method = "initialize",
                    params = json.encodeToJsonElement(AcpInitializeRequest.serializer(), AcpInitializeRequest(clientVersion)),
                ).toJson(json).toString()
            } ?: return AcpInitializeResult()
        return json.decodeFromJsonElement(AcpInitializeResult.serializer(), payload)
    }

    suspend fun newSession(
        cwd: String,
        mcpServers: List<AcpMcpServer> = emptyList(),
    ): AcpNewSessionResult {
        val payload =
            sendRequest { id ->
                AcpRequest(
                    id = JsonPrimitive(id),
                    method = "session/new",
                    params = json.encodeToJsonElement(AcpNewSessionRequest.serializer(), AcpNewSessionRequest(cwd, mcpServers)),
                ).toJson(json).toString()
            }
        // A null result throws IllegalArgumentException, because a session result cannot be
        // defaulted.
        requireNotNull(payload) { "ACP session/new returned null result" }
        return json.decodeFromJsonElement(AcpNewSessionResult.serializer(), payload)
    }

    /**
     * Sends `session/prompt` with the session id and prompt blocks; a null result yields a default
     * AcpPromptResult.
     */
    suspend fun loadSession(
        sessionId: String,
        prompt: List<AcpContentBlock>,
    ): AcpPromptResult {
        val payload =
            sendRequest { id ->
                AcpRequest(
                    id = JsonPrimitive(id),
                    method = "session/prompt",
                    params =
                        json.encodeToJsonElement(
                            AcpPromptRequest.serializer(),
                            AcpPromptRequest(sessionId = sessionId, prompt = prompt),
                        ),
                ).toJson(json).toString()
            } ?: return AcpPromptResult()
        return json.decodeFromJsonElement(AcpPromptResult.serializer(), payload)
    }

    /**
     * Answers a server request by echoing its id exactly as received, string or number, with the
     * action and optional content as the result.
     */
    suspend fun respond(
        requestId: JsonPrimitive,
        action: String,
        content: JsonObject?,
    ) {
        send(
            codec.json.encodeToString(
                JsonObject.serializer(),
                buildJsonObject {
                    put("jsonrpc", "2.0")
                    put("id", requestId)
                    put(
                        "result",
                        codec.json.encodeToJsonElement(
                            AcpElicitationResponseResult.serializer(),
                            AcpElicitationResponseResult(action, content),
                        ),
                    )
                },
            ),
        )
    }

    suspend fun respondPermission(
        requestId: JsonPrimitive,
        optionId: String?,
    ) {
        // A null optionId reports the request as cancelled instead of choosing an option.
        val outcome =
            if (optionId != null) {
                AcpPermissionOutcome("selected", optionId)
            } else {
                AcpPermissionOutcome("cancelled", null)
            }
        send(
            codec.json.encodeToString(
                JsonObject.serializer(),
                buildJsonObject {
                    put("jsonrpc", "2.0")
                    put("id", requestId)
                    put(
                        "result",
                        codec.json.encodeToJsonElement(
                            AcpPermissionResponseResult.serializer(),
                            AcpPermissionResponseResult(outcome),
                        ),
                    )
                },
            ),
        )
    }

    /**
     * Sent as a notification without an id, so it goes through send and awaits no response.
     */
    suspend fun cancelSession(sessionId: String) {
        send(
            codec.json.encodeToString(
                JsonObject.serializer(),
                buildJsonObject {
                    put("jsonrpc", "2.0")
                    put("method", "session/cancel")
                    put("params", codec.json.encodeToJsonElement(AcpCancelParams.serializer(), AcpCancelParams(sessionId)))
                },
            ),
        )
    }

    /** Sends the message built for a fresh request id and suspends until its response arrives. */
    suspend fun sendRequest(buildMessage: (Long) -> String): JsonElement? {
        // Registration happens before the second closed check: if close swept the map between this
        // check and the put, the re-check removes the entry and throws instead of leaving the
        // caller waiting forever.
        check(!closed.get()) { "ACP client is closed" }
        val id = nextRequestId.getAndIncrement()
        val deferred = CompletableDeferred<JsonElement?>()
        pendingRequests[id] = deferred
        if (closed.get()) {
            pendingRequests.remove(id, deferred)
            throw IllegalStateException("ACP client is closed", failure.get())
        }
        try {
            // The builder receives the id so the written message carries the same id that dispatch
            // will match.
            send(buildMessage(id))
            return deferred.await()
        } finally {
            // Runs on success, failure or cancellation; the two-argument remove deletes only this
            // call's own deferred.
            pendingRequests.remove(id, deferred)
        }
    }

    /**
     * Allowed once per client; the stream is stored so close can close it as well.
     */
    fun startReader(scope: CoroutineScope, input: InputStream): Job {
        check(!closed.get()) { "ACP client is closed" }
        check(readerStarted.compareAndSet(false, true)) { "ACP reader already started" }
        this.input.set(input)
        return scope.launch(Dispatchers.IO) {
            // Reads until end of stream, passing the same scope on so unhandled server requests
            // are answered there. The end of the stream, or a failure reading it, closes the
            // client, so calls still waiting for the agent fail instead of hanging.
            val failure = runCatching { input.bufferedReader().forEachLine { line -> dispatch(scope, line) } }.exceptionOrNull()
            close(failure ?: EOFException("ACP agent stdout closed"))
        }
    }

    /**
     * Each message is one line followed by a newline and a flush, matching the line-by-line
     * framing the reader expects.
     */
    suspend fun send(payload: String) {
        withContext(Dispatchers.IO) { sendLocked(payload) }
    }

    /** JSON-RPC "method not found" error (-32601) for a server request this client does not handle. */
    private fun encodeMethodNotFound(id: JsonPrimitive, method: String): String =
        json.encodeToString(
            JsonObject.serializer(),
            buildJsonObject {
                put("jsonrpc", "2.0")
                put("id", id)
                put(
                    "error",
                    buildJsonObject {
                        put("code", -32601)
                        put("message", "Method not supported by client: $method")
                    },
                )
            },
        )

    // Calls of the session multiplexer (app.runtime2.AcpClient).

    /** The codec that frames this client's requests. */
    internal val rpc: AcpJsonRpcCodec get() = codec

    /** Sends `session/prompt`: the same request as [loadSession] with the prompt blocks. */
    suspend fun prompt(
        sessionId: String,
        parts: List<AcpContentBlock>,
    ): AcpPromptResult = loadSession(sessionId, parts)

    /** Sends `session/load`, which resumes the agent session [sessionId] in [cwd]. */
    suspend fun loadSession(
        sessionId: String,
        cwd: String,
        mcpServers: List<AcpMcpServer>,
    ) {
        sendRequest { id ->
            codec.encodeRequest(
                id,
                "session/load",
                json.encodeToJsonElement(AcpResumeSessionParams.serializer(), AcpResumeSessionParams(sessionId, cwd, mcpServers)),
            )
        }
    }

    /**
     * Sends `session/set_config_option`; an agent that rejects the option keeps its current
     * setting, so its error is not passed on.
     */
    suspend fun setConfigOption(
        sessionId: String,
        configId: String,
        value: String,
    ) {
        try {
            sendRequest { id ->
                codec.encodeRequest(
                    id,
                    "session/set_config_option",
                    json.encodeToJsonElement(AcpSetConfigOptionParams.serializer(), AcpSetConfigOptionParams(sessionId, configId, value)),
                )
            }
        } catch (e: AcpRpcException) {
            // The agent does not offer this option.
        }
    }

    companion object {
        // Shared newline bytes, so each send does not allocate them again.
        internal val NEWLINE_BYTES = "\n".toByteArray()
    }
}
