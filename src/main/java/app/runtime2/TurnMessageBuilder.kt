/*
 * Turns the Codex app-server's thread items into OpenCode messages. A userMessage item is a user
 * message of its own (its text inputs); the other items of a turn are the parts of one assistant
 * message whose id is the turn id: agentMessage a text part, reasoning a reasoning part (its
 * summary), commandExecution, fileChange, mcpToolCall and webSearch tool parts whose state carries
 * the status, input and output. The builder keeps the parts it has seen, so each item returns the
 * whole message it belongs to. An item status of inProgress is "running", failed or declined is
 * "error"; without one, an item/completed item is "completed".
 */
package app.runtime2

import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.OpenCodeMessageInfo
import com.dalvaro.andcode.core.api.OpenCodePart
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull

internal class TurnMessageBuilder {
    /** The messages an item touched, each with all its parts so far. */
    class Parsed(val messages: List<OpenCodeMessage>)

    private val turns = LinkedHashMap<String, LinkedHashMap<String, OpenCodePart>>()

    /** Forgets the parts of a finished turn. */
    fun finish(turnId: String) {
        turns.remove(turnId)
    }

    fun build(sessionId: String, notification: JsonObject, method: String): Parsed {
        val turnId = notification.getString("turnId") ?: return Parsed(emptyList())
        val item = notification["item"] as? JsonObject ?: return Parsed(emptyList())
        val itemId = item.getString("id") ?: return Parsed(emptyList())
        if (item.getString("type") == "userMessage") {
            val text = (item["content"] as? JsonArray).orEmpty()
                .mapNotNull { (it as? JsonObject)?.takeIf { input -> input.getString("type") == "text" }?.getString("text") }
                .joinToString("\n")
            val part = OpenCodePart(itemId, sessionId, itemId, "text", text = text)
            return Parsed(listOf(OpenCodeMessage(OpenCodeMessageInfo(itemId, sessionId, "user"), listOf(part))))
        }
        val part = part(sessionId, turnId, itemId, item, method == "item/completed") ?: return Parsed(emptyList())
        val parts = turns.getOrPut(turnId, ::LinkedHashMap)
        parts[itemId] = part
        return Parsed(listOf(OpenCodeMessage(OpenCodeMessageInfo(turnId, sessionId, "assistant"), parts.values.toList())))
    }

    private fun part(sessionId: String, turnId: String, itemId: String, item: JsonObject, completed: Boolean): OpenCodePart? {
        fun tool(name: String, input: JsonElement, output: String?) = OpenCodePart(
            itemId, sessionId, turnId, "tool", tool = name, callId = itemId,
            state = buildMap {
                put("status", JsonPrimitive(status(item.getString("status"), completed)))
                put("input", input)
                output?.let { put("output", JsonPrimitive(it)) }
                ((item["error"] as? JsonObject)?.getString("message") ?: item.getString("error"))?.let { put("error", JsonPrimitive(it)) }
            },
        )
        return when (item.getString("type")) {
            "agentMessage" -> OpenCodePart(itemId, sessionId, turnId, "text", text = item.getString("text").orEmpty())
            "reasoning" -> OpenCodePart(itemId, sessionId, turnId, "reasoning", text = texts(item["summary"]).joinToString("\n"))
            "commandExecution" -> tool(
                "bash",
                buildJsonObject { item["command"]?.let { put("command", it) }; item["cwd"]?.let { put("cwd", it) } },
                item.getString("aggregatedOutput"),
            )
            "fileChange" -> tool("apply_patch", buildJsonObject { item["changes"]?.let { put("changes", it) } }, null)
            "mcpToolCall" -> tool(
                listOfNotNull(item.getString("server"), item.getString("tool")).joinToString("_"),
                item["arguments"] ?: JsonObject(emptyMap()),
                item["result"]?.takeUnless { it is kotlinx.serialization.json.JsonNull }?.toString(),
            )
            "webSearch" -> tool("websearch", buildJsonObject { item["query"]?.let { put("query", it) } }, null)
            else -> null
        }
    }

    private fun status(status: String?, completed: Boolean): String = when (status) {
        "inProgress" -> "running"
        "failed", "declined" -> "error"
        "completed" -> "completed"
        else -> if (completed) "completed" else "running"
    }

    private fun texts(element: JsonElement?): List<String> =
        (element as? JsonArray).orEmpty().mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
}
