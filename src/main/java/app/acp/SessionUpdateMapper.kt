/*
 * Turns streamed session updates into MessagePartUpdated events. updatePart accumulates text per
 * PartBuffer and tracks which buffer a StreamedMessage last wrote to, so interleaved kinds of text
 * become separate numbered parts. toolPartEvent builds a tool part from the title, status, plans
 * and modes maps that the message keeps per tool call id.
 */
package app.acp

import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.OpenCodePart
import java.util.Locale
import java.util.UUID
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import shared.PartBuffer

public class SessionUpdateMapper {
    val cache: () -> JsonElement = { JsonObject(emptyMap()) }
    val lock: Any = Any()
    val parts: MutableMap<String, StreamedMessage> = LinkedHashMap()
    val texts: MutableMap<String, PartBuffer> = LinkedHashMap()

    /** The assistant message of the running turn, by ACP session id; the same map as [parts]. */
    val turns: MutableMap<String, AssistantTurn> get() = parts

    /** Makes the id of the assistant message of a new turn. */
    val messageIdFactory: () -> String = { "msg_" + UUID.randomUUID() }

    /**
     * The part events that [update] brings to the running turn of [sessionId]: text and reasoning
     * chunks grow their part, tool calls and their updates rewrite the tool part. Updates outside a
     * turn, mode changes and unknown updates bring none.
     */
    fun process(
        sessionId: String,
        update: AcpRuntimeSignal,
    ): List<OpenCodeEvent> =
        synchronized(lock) {
            val turn = parts[sessionId] ?: return emptyList()
            when (update) {
                is AgentMessageChunk -> listOf(updatePart(turn, turn.textChunk, sessionId, update.text))
                is AgentThoughtChunk -> listOf(updatePart(turn, turn.reasoningChunk, sessionId, update.text))
                is ToolCall -> {
                    turn.toolCalls[update.toolCallId] = update.title
                    turn.toolUpdates[update.toolCallId] = update.status
                    update.rawInput?.let { turn.plans[update.toolCallId] = it }
                    update.rawOutput?.let { turn.modes[update.toolCallId] = it }
                    listOf(toolPartEvent(sessionId, turn, update.toolCallId))
                }
                is ToolCallUpdate -> {
                    update.title?.let { turn.toolCalls[update.toolCallId] = it }
                    update.status?.let { turn.toolUpdates[update.toolCallId] = it }
                    update.rawInput?.let { turn.plans[update.toolCallId] = it }
                    update.rawOutput?.let { turn.modes[update.toolCallId] = it }
                    listOf(toolPartEvent(sessionId, turn, update.toolCallId))
                }
                else -> emptyList()
            }
        }

    /**
     * The event that asks the user about permission request [requestId]: the tool call's title (or
     * kind) is the action, and the offered options and the raw tool call go into the metadata.
     */
    fun permissionAsked(
        sessionId: String,
        requestId: String,
        params: AcpPermissionRequest,
    ): List<OpenCodeEvent> {
        val toolCall = params.toolCall
        val action = toolCall?.stringField("title") ?: toolCall?.stringField("kind") ?: "permission"
        val metadata = buildMap<String, JsonElement> {
            toolCall?.let { put("toolCall", it) }
            put("options", kotlinx.serialization.json.JsonArray(params.options.map { JsonPrimitive(it.name) }))
        }
        return listOf(
            OpenCodeEvent.PermissionAsked(
                com.dalvaro.andcode.core.api.PermissionRequest(requestId, sessionId, action, emptyList(), metadata),
            ),
        )
    }

    companion object {

        /**
         * Appends [text] to [bufferState]; switching to another buffer with content starts a new
         * numbered segment, which gets its own part id.
         */
        @JvmStatic
        fun updatePart(streamedMessage: StreamedMessage, bufferState: PartBuffer, sessionId: String, text: String): OpenCodeEvent.MessagePartUpdated {
            val previousBuffer = streamedMessage.currentChunk
            // Returning to a buffer that already holds text after another buffer has written
            // starts a fresh segment, so the earlier text stays in its own part. An empty buffer
            // keeps its segment.
            if (previousBuffer !== bufferState && bufferState.buffer.length > 0) {
                bufferState.segment++
                bufferState.buffer.setLength(0)
            }
            streamedMessage.currentChunk = bufferState
            bufferState.buffer.append(text)
            val segment = bufferState.segment
            // Example: messageId m1 and partKey text give the id m1:text for segment 0 and
            // m1:text:2 for segment 2. Each event carries the whole text of the segment so far.
            val stringSuffix = if (segment == 0) "" else ":$segment"
            return OpenCodeEvent.MessagePartUpdated(
                OpenCodePart(
                    streamedMessage.messageId + ":" + bufferState.partKey + stringSuffix,
                    sessionId,
                    streamedMessage.messageId,
                    bufferState.partKey,
                    bufferState.buffer.toString(),
                ),
            )
        }

        @JvmStatic
        fun toolPartEvent(sessionId: String, streamedMessage: StreamedMessage, id: String): OpenCodeEvent.MessagePartUpdated {
            // A missing title falls back to the id below, and a missing status update counts as
            // pending.
            val title = streamedMessage.toolCalls[id] ?: ""
            val rawStatus = streamedMessage.toolUpdates[id] ?: "pending"
            val jsonObject = buildMap<String, JsonElement> {
                // Maps the agent's tool status onto the states the UI knows.
                val status = when (rawStatus.lowercase(Locale.ROOT)) {
                    "completed" -> "completed"
                    "done" -> "completed"
                    "cancelled" -> "error"
                    "failed" -> "error"
                    "in_progress" -> "running"
                    "running" -> "running"
                    "error" -> "error"
                    else -> "pending"
                }
                put("status", JsonPrimitive(status))
                // plans supplies the input and modes the output, and either key is left out when
                // it has no entry.
                val input = streamedMessage.plans[id]
                if (input != null) {
                    put("input", input)
                }
                val output = streamedMessage.modes[id]
                if (output != null) {
                    put("output", output)
                }
            }

            return OpenCodeEvent.MessagePartUpdated(
                OpenCodePart(
                    streamedMessage.messageId + ":tool:" + id,
                    sessionId,
                    streamedMessage.messageId,
                    "tool",
                    null,
                    null,
                    null,
                    null,
                    if (title.isBlank()) id else title,
                    id,
                    jsonObject,
                ),
            )
        }
    }
}
