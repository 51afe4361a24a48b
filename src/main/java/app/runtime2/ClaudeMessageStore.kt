/*
 * The messages of each Claude Code session as the host keeps them while its CLI runs: the user's
 * prompts and what ClaudeSessionMapper made of the stream, by message id in arrival order. The
 * host's lock guards it.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.OpenCodeMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.JsonPrimitive

class ClaudeMessageStore {
    private val bySession = HashMap<String, LinkedHashMap<String, OpenCodeMessage>>()
    private val published = MutableStateFlow<Map<String, List<OpenCodeMessage>>>(emptyMap())

    /** Every session's messages as [publish] last gave them. */
    val messagesFlow: StateFlow<Map<String, List<OpenCodeMessage>>> get() = published

    fun messages(sessionId: String): List<OpenCodeMessage> = bySession[sessionId]?.values?.toList().orEmpty()

    /** Adds [message], or replaces the one with its id in its place. */
    fun append(sessionId: String, message: OpenCodeMessage) {
        bySession.getOrPut(sessionId) { LinkedHashMap() }[message.info.id] = message
    }

    /** Marks the tool calls still running as failed with [reason] (no result will come); gives the messages. */
    fun closePendingToolCalls(sessionId: String, reason: String): List<OpenCodeMessage> {
        val messages = bySession[sessionId] ?: return emptyList()
        for ((id, message) in messages.entries.toList()) {
            if (message.parts.none { it.type == "tool" && it.isRunning() }) continue
            messages[id] = message.copy(parts = message.parts.map { part ->
                if (part.type == "tool" && part.isRunning()) {
                    part.copy(state = part.state.orEmpty() + mapOf("status" to JsonPrimitive("error"), "error" to JsonPrimitive(reason)))
                } else part
            })
        }
        return messages.values.toList()
    }

    fun publish() {
        published.value = bySession.mapValues { it.value.values.toList() }
    }

    /** Drops the messages of [sessionId]. */
    fun clear(sessionId: String) {
        if (bySession.remove(sessionId) != null) publish()
    }

    private fun com.dalvaro.andcode.core.api.OpenCodePart.isRunning() =
        (state?.get("status") as? JsonPrimitive)?.content.let { it == "running" || it == "pending" }
}
