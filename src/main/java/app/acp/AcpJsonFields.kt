package app.acp

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** The string held under [name], or null when it is absent or not a JSON string. */
fun JsonObject.stringField(name: String): String? = (this[name] as? JsonPrimitive)?.takeIf { it.isString }?.content

/**
 * A tool call's `rawInput`; a string that holds JSON is read as that JSON. Null when absent or
 * JSON null.
 */
fun JsonObject.tryParseRawInput(): AcpToolCallInput? {
    val raw = this["rawInput"]?.takeUnless { it is JsonNull } ?: return null
    if (raw is JsonPrimitive && raw.isString) {
        val text = raw.content.trim()
        if (text.startsWith("{") || text.startsWith("[")) {
            return runCatching { Json.parseToJsonElement(text) }.getOrDefault(raw)
        }
    }
    return raw
}

/**
 * A tool call's `content` as its output: the text of its `content` blocks joined by new lines, or
 * the content as sent when it holds no text. Null when absent or JSON null.
 */
fun JsonObject.tryParseToolCallContent(): AcpToolCallContent? {
    val content = this["content"]?.takeUnless { it is JsonNull } ?: return null
    val texts =
        (content as? JsonArray)?.mapNotNull { item ->
            val block = (item as? JsonObject)?.get("content") as? JsonObject ?: item as? JsonObject
            block?.takeIf { it.stringField("type") == "text" }?.stringField("text")
        }.orEmpty()
    return if (texts.isEmpty()) content else JsonPrimitive(texts.joinToString("\n"))
}

/** Raw JSON the agent sends untyped (see AcpClient's Json). */
internal object AcpJsonValueSerializer : kotlinx.serialization.KSerializer<JsonElement> by JsonElement.serializer()
