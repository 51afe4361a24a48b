/*
 * V2 forms (the V2 server's questions) and the small helpers the V2 event translator reads frames
 * with: remembered forms, part ids, and typed lookups on a frame's JSON object.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import java.util.concurrent.ConcurrentHashMap

@Serializable
data class V2FormField(
    val key: String,
    val type: String = "string",
    val title: String? = null,
    val description: String? = null,
    val options: List<V2FormOption> = emptyList(),
)

@Serializable
data class V2Form(
    val id: String,
    @SerialName("sessionID") val sessionId: String,
    val title: String? = null,
    val fields: List<V2FormField> = emptyList(),
)

/** One question per form field; a field with options is a choice, a multiselect allows several. */
internal fun V2Form.toQuestionRequest(directory: String?): QuestionRequest = QuestionRequest(
    id = id,
    sessionId = sessionId,
    questions = fields.map { field ->
        QuestionPrompt(
            question = field.description ?: field.title ?: field.key,
            header = field.title ?: title,
            options = field.options.map { QuestionOption(it.label ?: it.value, it.description) },
            multiple = field.type == "multiselect",
            custom = field.options.isEmpty(),
        )
    },
    directory = directory,
)

/** Forms seen on the stream or in a listing, by id, so a reply without a session can be matched. */
class OpenCodeV2FormRegistry {
    private val forms = ConcurrentHashMap<String, V2Form>()

    fun remember(form: V2Form) {
        forms[form.id] = form
    }

    fun forget(id: String) {
        forms.remove(id)
    }

    operator fun get(id: String): V2Form? = forms[id]
}

/** Part ids of V2 messages, which carry no part ids of their own: the message id and the part's ordinal. */
object OpenCodeV2Ids {
    fun textPartId(messageId: String, index: Int): String = "$messageId-text-$index"

    fun reasoningPartId(messageId: String, index: Int): String = "$messageId-reasoning-$index"
}

internal fun JsonObject.string(key: String): String? = (get(key) as? JsonPrimitive)?.contentOrNull

internal fun JsonObject.required(key: String): String =
    string(key) ?: throw IllegalArgumentException("OpenCode V2 event is missing $key")

internal fun JsonObject.objectOrNull(key: String): JsonObject? = get(key) as? JsonObject

internal fun JsonObject.stringList(key: String): List<String> =
    (get(key) as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }.orEmpty()

/** The part's position within its message; frames without one address the first part. */
internal fun JsonObject.ordinal(): Int = (get("ordinal") as? JsonPrimitive)?.intOrNull ?: 0

/** The text entries of a content array joined with no separator; null when there are none. */
internal fun joinedText(content: JsonElement?): String? =
    (content as? JsonArray)
        ?.mapNotNull { (it as? JsonObject)?.takeIf { part -> part.string("type") == "text" }?.string("text") }
        ?.joinToString("")
        ?.takeIf { it.isNotEmpty() }

/** An error of type "aborted" reads as an abort; other types pass through; no error is UnknownError. */
internal fun mappedErrorName(error: JsonObject?): String = when (val type = error?.string("type")) {
    null -> "UnknownError"
    "aborted" -> "MessageAbortedError"
    else -> type
}
