/*
 * Turns each raw v2 SSE frame into normalized events. `translate` parses the frame and hands the
 * JSON object to `translateEvent`, which picks a branch by `type`. Small helpers build part, delta
 * and tool-part events from the frame's `data`. Two maps live across calls: tool-call state keyed
 * by call id, and the time of the last liveness pulse per session. Because of that state, one
 * instance should see a stream's frames in arrival order, and `seedTool` only helps when it runs
 * before that call's later frames.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Folds the opencode v2 SSE stream into the same [OpenCodeEvent] values as
 * the classic stream.
 *
 * One frame's JSON maps to 0..N normalized events. A frame that fails to
 * translate becomes [OpenCodeEvent.Unknown]; recognized but content-less
 * types translate to nothing.
 *
 * Step-streamed, usage and compaction ticks each translate to a tiny
 * [OpenCodeEvent.MessagePartDelta] on the [LIVENESS_FIELD], at most one per
 * [LIVENESS_INTERVAL_MS] **per session** (measured with [clock]).
 *
 * Tool calls need per-call bookkeeping across frames (name, input and
 * metadata arrive in different frames), so the translator keeps a small
 * per-call map that [seedTool] can also fill.
 *
 * Created forms are remembered in the [formRegistry], so a reply or cancel
 * without a `sessionID` can still be matched to its session.
 */
class OpenCodeV2EventTranslator(
    private val json: Json,
    private val formRegistry: OpenCodeV2FormRegistry,
    private val clock: () -> Long = { System.currentTimeMillis() },
) {
    // Per-call tool state keyed by call id. `session.tool.input.started` and `seedTool` create or
    // replace an entry, the other tool frames reuse it via `getOrPut`, and `session.tool.success`
    // or `session.tool.failed` remove it.
    private val toolCalls = HashMap<String, ToolCallState>()
    // Session id mapped to the clock time of the last pulse actually emitted. Only this throttle
    // writes to it, and no shown path removes entries.
    private val lastLivenessAt = HashMap<String, Long>()

    // The name is fixed when the entry is created, while input and metadata are updated in place
    // by later frames for the same call.
    class ToolCallState(
        val name: String?,
        var input: JsonElement? = null,
        var metadata: JsonElement? = null,
    )

    /**
     * Seed per-call bookkeeping so later tool events know the tool name and
     * keep its input. Replaces any existing state for [callId].
     */
    fun seedTool(callId: String, name: String, input: JsonElement?) {
        // The whole entry is replaced, so metadata gathered earlier for this call is dropped.
        toolCalls[callId] = ToolCallState(name, input)
    }

    private fun livenessThrottled(sessionId: String): OpenCodeEvent? {
        val now = clock()
        val last = lastLivenessAt[sessionId]
        // A session's first tick always emits. Example: last pulse at 10_000 and a tick at 14_999
        // gives 4_999 < 5_000, so nothing is emitted and nothing is recorded; a tick at 15_000
        // emits and stores 15_000. Suppressed ticks never move the window.
        if (last != null && now - last < LIVENESS_INTERVAL_MS) return null
        lastLivenessAt[sessionId] = now
        // A session liveness pulse belongs to no message or part, so those
        // ids stay empty.
        return OpenCodeEvent.MessagePartDelta(
            sessionId = sessionId,
            messageId = "",
            partId = "",
            field = LIVENESS_FIELD,
            delta = "",
        )
    }

    // Unparseable text, a non-object value or a missing `type` yields an empty list, not
    // `Unknown`. Only a throw inside `translateEvent` for a frame that already has a type becomes
    // a single `Unknown` carrying that type and the raw text.
    fun translate(rawData: String): List<OpenCodeEvent> {
        val event = runCatching { json.parseToJsonElement(rawData) }
            .getOrNull() as? JsonObject
            ?: return emptyList()
        val type = event.string("type") ?: return emptyList()
        // Bookkeeping done before a throw stays in place. For example, a success frame has already
        // removed its call entry before `toolUpdate` reads `sessionID`.
        return runCatching { translateEvent(type, event, rawData) }
            .getOrElse { listOf(OpenCodeEvent.Unknown(type, rawData)) }
    }

    private fun translateEvent(type: String, event: JsonObject, rawData: String): List<OpenCodeEvent> {
        // A frame without `data` is treated as an empty object, so field lookups run against that
        // object instead of dealing with null.
        val data = event.objectOrNull("data") ?: JsonObject(emptyMap())
        // Read for every frame, but only `form.created` passes it on, into the question request.
        val scopeDirectory = event.objectOrNull("location")?.string("directory")
        return when (type) {
            "server.connected" -> listOf(OpenCodeEvent.ServerConnected)

            // Assistant bookends: `step.started` synthesizes the assistant
            // header (id, agent, model); `step.ended`/`step.failed` finalize
            // it (tokens; error).
            "session.step.started" -> listOf(
                OpenCodeEvent.MessageUpdated(
                    OpenCodeMessageInfo(
                        id = data.required("assistantMessageID"),
                        sessionId = data.required("sessionID"),
                        role = "assistant",
                        agent = data.string("agent"),
                        model = data.objectOrNull("model")?.let {
                            // Built only when a `model` object is present; otherwise the header
                            // carries no model.
                            OpenCodeModelReference(it.required("providerID"), it.required("id"))
                        },
                    ),
                ),
            )
            "session.step.ended" -> listOf(
                OpenCodeEvent.MessageUpdated(
                    OpenCodeMessageInfo(
                        id = data.required("assistantMessageID"),
                        sessionId = data.required("sessionID"),
                        role = "assistant",
                        tokens = data.get("tokens")?.let {
                            // Decoded with the generated serializer; a `tokens` value of the wrong
                            // shape makes decoding throw, and the frame becomes `Unknown`.
                            json.decodeFromJsonElement(OpenCodeSessionTokens.serializer(), it)
                        },
                    ),
                ),
            )
            "session.step.failed" -> {
                // When `error` is absent, the name comes from `mappedErrorName(null)` and the
                // error data stays null.
                val err = data.objectOrNull("error")
                listOf(
                    OpenCodeEvent.MessageUpdated(
                        OpenCodeMessageInfo(
                            id = data.required("assistantMessageID"),
                            sessionId = data.required("sessionID"),
                            role = "assistant",
                            error = OpenCodeMessageError(
                                name = mappedErrorName(err),
                                data = err?.string("message")
                                    ?.let { mapOf("message" to JsonPrimitive(it)) },
                            ),
                        ),
                    ),
                )
            }

            // Streaming ticks — throttled liveness feedback.
            "session.step.streamed",
            "session.compaction.delta",
            "session.usage.updated",
            -> listOf(livenessThrottled(data.required("sessionID"))).filterNotNull()

            // Text and reasoning parts; part ids derive from the assistant
            // message id and the part's ordinal.
            "session.text.started" -> listOf(partStarted(data, "text", OpenCodeV2Ids::textPartId))
            "session.text.delta" -> listOf(partDelta(data, "text", OpenCodeV2Ids::textPartId))
            "session.text.ended" -> listOf(partEnded(data, "text", OpenCodeV2Ids::textPartId))
            "session.reasoning.started" -> listOf(partStarted(data, "reasoning", OpenCodeV2Ids::reasoningPartId))
            "session.reasoning.delta" -> listOf(partDelta(data, "reasoning", OpenCodeV2Ids::reasoningPartId))
            "session.reasoning.ended" -> listOf(partEnded(data, "reasoning", OpenCodeV2Ids::reasoningPartId))

            // Tool calls: per-call state carries name, input and metadata
            // across frames.
            "session.tool.input.started" -> {
                // A fresh entry discards any input that `seedTool` stored for the same id.
                val callId = data.required("id")
                val name = data.string("name")
                toolCalls[callId] = ToolCallState(name)
                listOf(toolUpdate(data, callId, name, status = "pending"))
            }
            "session.tool.input.ended" -> {
                val callId = data.required("id")
                // If the started frame was never seen, a nameless entry is created, so this call's
                // updates carry a null tool name.
                val state = toolCalls.getOrPut(callId) { ToolCallState(null) }
                // The streamed `text` is parsed as JSON. For example, the text `{"path":"a"}`
                // becomes an object. Text that is absent or not valid JSON keeps the earlier
                // input.
                state.input = data.string("text")
                    ?.let { runCatching { json.parseToJsonElement(it) }.getOrNull() }
                    ?: state.input
                listOf(toolUpdate(data, callId, state.name, status = "pending", state = state))
            }
            "session.tool.called" -> {
                val callId = data.required("id")
                val state = toolCalls.getOrPut(callId) { ToolCallState(null) }
                // The input in the called frame wins, and when it is absent the accumulated input
                // is kept.
                state.input = data["input"] ?: state.input
                listOf(toolUpdate(data, callId, state.name, status = "running", state = state))
            }
            "session.tool.progress" -> {
                val callId = data.required("id")
                val state = toolCalls.getOrPut(callId) { ToolCallState(null) }
                // Progress frames only refresh metadata. The status stays `running`, and the last
                // metadata seen is kept for the final update.
                state.metadata = data["metadata"] ?: state.metadata
                listOf(toolUpdate(data, callId, state.name, status = "running", state = state))
            }
            "session.tool.success" -> {
                val callId = data.required("id")
                // Removing the entry ends the bookkeeping. A later frame with the same id would
                // start a new, nameless entry.
                val state = toolCalls.remove(callId) ?: ToolCallState(null)
                // `output` is added only when `joinedText` returns a value for `content`.
                val output = joinedText(data["content"])
                    ?.let { "output" to JsonPrimitive(it) }
                // Metadata in the success frame beats metadata gathered from progress frames.
                // Through `extra` it also overwrites the `metadata` key that `toolUpdate` copied
                // from state.
                val metadata = (data["metadata"] ?: state.metadata)?.let { "metadata" to it }
                listOf(
                    toolUpdate(
                        data, callId, state.name, status = "completed", state = state,
                        extra = listOfNotNull(output, metadata).toMap(),
                    ),
                )
            }
            "session.tool.failed" -> {
                val callId = data.required("id")
                val state = toolCalls.remove(callId) ?: ToolCallState(null)
                // Only the error's `message` is carried, under the `error` key. A failure without
                // a message reports just the `error` status.
                val failure = data.objectOrNull("error")
                listOf(
                    toolUpdate(
                        data, callId, state.name, status = "error", state = state,
                        extra = failure?.string("message")?.let { "error" to JsonPrimitive(it) }
                            ?.let { mapOf(it.first to it.second) }.orEmpty(),
                    ),
                )
            }

            // Execution lifecycle; compaction surfaces the same busy state.
            "session.execution.started",
            "session.compaction.started",
            -> listOf(OpenCodeEvent.SessionStatusChanged(data.required("sessionID"), "busy"))
            // A failed compaction produces no event.
            "session.compaction.failed" -> emptyList()
            "session.execution.succeeded" ->
                listOf<OpenCodeEvent>(OpenCodeEvent.SessionIdle(data.required("sessionID")))
            // Interrupt end: reported as an aborted message, then idle.
            "session.execution.interrupted" -> {
                // The order matters: the abort error comes first and idle second, so the session
                // ends idle.
                val sessionId = data.required("sessionID")
                listOf(
                    OpenCodeEvent.SessionError(sessionId, null, "MessageAbortedError"),
                    OpenCodeEvent.SessionIdle(sessionId),
                )
            }
            // Failed end: an error with the server's message and mapped name,
            // then idle.
            "session.execution.failed" -> {
                val sessionId = data.required("sessionID")
                val err = data.objectOrNull("error")
                val message = err?.string("message")
                // The raw error message and the mapped name travel separately, and both may come
                // from a null `error`.
                val errorName = mappedErrorName(err)
                listOf<OpenCodeEvent>(OpenCodeEvent.SessionError(sessionId, message, errorName), OpenCodeEvent.SessionIdle(sessionId))
            }

            // Permissions: a request and its reply, keyed by `requestID`.
            "permission.asked" -> listOf(
                OpenCodeEvent.PermissionAsked(
                    PermissionRequest(
                        id = data.required("id"),
                        sessionId = data.required("sessionID"),
                        action = data.required("action"),
                        resources = data.stringList("resources"),
                        metadata = listOfNotNull(
                            data["save"]?.let { "save" to it },
                            data["source"]?.let { "source" to it },
                        ).toMap(),
                    ),
                ),
            )
            "permission.replied" ->
                listOf<OpenCodeEvent>(OpenCodeEvent.PermissionReplied(data.required("sessionID"), data.required("requestID")))

            // Questions: `form.created` carries the entire form.
            "form.created" -> {
                // A missing `form` key makes `getValue` throw before `remember` runs, so nothing
                // is stored and the frame becomes `Unknown`.
                val form = json.decodeFromJsonElement(V2Form.serializer(), data.getValue("form"))
                formRegistry.remember(form)
                listOf(OpenCodeEvent.QuestionAsked(form.toQuestionRequest(scopeDirectory)))
            }
            // A reply or cancel retires the card; without a `sessionID` the
            // session comes from the remembered form.
            "form.replied", "form.cancelled" -> {
                val id = data.required("id")
                // A `sessionID` in the frame is preferred. Otherwise the session comes from the
                // remembered form.
                val sessionId = data.string("sessionID") ?: formRegistry.get(id)?.sessionId
                // The form is forgotten even when no session was found, and in that case no event
                // is emitted.
                formRegistry.forget(id)
                listOfNotNull(sessionId?.let { OpenCodeEvent.QuestionReplied(it, id) })
            }

            // Recognized and intentionally content-less.
            "session.created", "session.forked" -> emptyList()

            else -> if (type in IgnoredTypes) {
                // Known types with nothing to show produce no event, unlike unrecognized types,
                // which surface as `Unknown`.
                emptyList()
            } else {
                listOf(OpenCodeEvent.Unknown(type, rawData))
            }
        }
    }

    // Emits an empty placeholder part. Its id comes from the message id and the frame's ordinal,
    // so the delta and end frames with the same ordinal address the same part.
    private fun partStarted(data: JsonObject, type: String, ids: (String, Int) -> String): OpenCodeEvent {
        val messageId = data.required("assistantMessageID")
        return OpenCodeEvent.MessagePartUpdated(
            OpenCodePart(
                id = ids(messageId, data.ordinal()),
                sessionId = data.required("sessionID"),
                messageId = messageId,
                type = type,
                text = "",
            ),
        )
    }

    // The ended frame carries the part's full text, which replaces whatever the deltas built up.
    private fun partEnded(data: JsonObject, type: String, ids: (String, Int) -> String): OpenCodeEvent {
        val messageId = data.required("assistantMessageID")
        return OpenCodeEvent.MessagePartUpdated(
            OpenCodePart(
                id = ids(messageId, data.ordinal()),
                sessionId = data.required("sessionID"),
                messageId = messageId,
                type = type,
                text = data.required("text"),
            ),
        )
    }

    // The `field` argument receives the part type (`text` or `reasoning`), so the delta is applied
    // to the field with that name.
    private fun partDelta(data: JsonObject, field: String, ids: (String, Int) -> String): OpenCodeEvent {
        val messageId = data.required("assistantMessageID")
        return OpenCodeEvent.MessagePartDelta(
            sessionId = data.required("sessionID"),
            messageId = messageId,
            partId = ids(messageId, data.ordinal()),
            field = field,
            delta = data.required("delta"),
        )
    }

    // Every tool frame becomes a whole tool part with the call id as its part id, so each frame
    // replaces the previous status of that call.
    private fun toolUpdate(
        data: JsonObject,
        callId: String,
        name: String?,
        status: String,
        state: ToolCallState? = null,
        extra: Map<String, JsonElement> = emptyMap(),
    ): OpenCodeEvent {
        // Insertion order matters: status, input and metadata come from state first, then `extra`
        // overwrites any key it shares with them.
        val stateObject = buildMap {
            put("status", JsonPrimitive(status))
            state?.input?.let { put("input", it) }
            state?.metadata?.let { put("metadata", it) }
            putAll(extra)
        }
        // Part id and call id are the same value, which ties every frame of one call to one part.
        return OpenCodeEvent.MessagePartUpdated(
            OpenCodePart(
                id = callId,
                sessionId = data.required("sessionID"),
                messageId = data.required("assistantMessageID"),
                type = "tool",
                callId = callId,
                tool = name,
                state = stateObject,
            ),
        )
    }

    // Tuning values for the liveness throttle, and the set of types that the `else` branch
    // silences.
    private companion object {
        /** At most one liveness feedback delta per session per interval. */
        const val LIVENESS_INTERVAL_MS = 5_000L

        /** Field marking a session liveness delta. */
        const val LIVENESS_FIELD = "liveness"

        /** Event types that translate to no event. */
        val IgnoredTypes = setOf(
            "session.inbox.enqueued", "session.inbox.delivered",
            "session.instructions.updated", "session.shell.started", "session.shell.ended", "session.viewed",
            "session.renamed", "session.moved", "session.deleted", "session.agent.selected", "session.model.selected",
            "shell.created", "shell.exited",
            "project.updated", "vcs.branch.updated",
            "agent.updated", "model.updated", "provider.updated", "integration.updated",
            "skill.updated", "command.updated", "reference.updated", "plugin.updated", "websearch.updated",
        )
    }
}
