/*
 * Field reads of the Claude CLI's stream-JSON and transcript records, under the names
 * ClaudeSessionMapper reads them by: a text or a whole number under a key, and the text of a
 * tool_result block.
 */
package app.runtime2

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal fun JsonObject.getStringValue(key: String): String? = getString(key)

internal fun JsonObject.getLongValue(key: String): Long? = getLong(key)

/**
 * The text a tool_result block carries: its content as a string, or the text blocks of a content
 * array joined by newlines; empty when it has neither.
 */
internal fun extractContentText(block: JsonObject): String = when (val content = block["content"]) {
    is JsonPrimitive -> if (content.isString) content.content else ""
    is JsonArray -> content.mapNotNull { (it as? JsonObject)?.takeIf { item -> item.getStringValue("type") == "text" }?.getStringValue("text") }
        .joinToString("\n")
    else -> ""
}
