/*
 * Converts v2 API replies into the flat models used elsewhere in the client: form answers, auth
 * prompts, models, sessions, permission requests, messages and file changes. Message events stay
 * as loose JsonObjects and are read through the textOf, objOf, arrOf, longOf and doubleOf helpers,
 * which return null for a missing or mistyped key instead of throwing. toMessages picks a builder
 * by event type, and the assistant builder splits content blocks into text, reasoning and tool
 * parts. Auth forms are decoded by authFieldsOrNull on every call; toAuthMethod turns a decode
 * failure into zero prompts, so callers should check representable first.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull

/** Session metadata key holding the archive timestamp. */
const val ARCHIVED_METADATA_KEY = "andcode.archivedAt"

/**
 * Shared by interrupted idle outcomes and errors of type "aborted", so both reach callers under
 * one error name.
 */
private const val ABORT_ERROR_NAME = "MessageAbortedError"

/** Unwraps a `data` envelope when present. */
fun unwrapData(element: JsonElement): JsonElement = ((element as? JsonObject)?.get("data")) ?: element

/** Encodes a form answer as JSON typed by the field's type; option labels resolve to their values. */
internal fun answerValue(field: V2FormField, values: List<String>): JsonElement {
    // Accepts either an option's label or its value, and the first match wins. Unmatched input
    // passes through unchanged. For example, with option label "Yes" and value "y", the input
    // "Yes" gives "y".
    fun optionValue(input: String) = field.options.firstOrNull { it.label == input || it.value == input }?.value
        ?: input

    // Throws NoSuchElementException on an empty list, so at least one value is required. Only
    // multiselect reads beyond the first value.
    val first = values.first()
    // Boolean is true only for "yes" or "true" in any case, so "no" and "1" both give false.
    // Number and integer trim first: " 3.5 " gives 3.5, but "3.0" for an integer throws.
    return when (field.type) {
        "boolean" -> JsonPrimitive(first.equals("yes", true) || first.equals("true", true))
        "number" -> JsonPrimitive(first.trim().toDoubleOrNull() ?: throw IllegalArgumentException("Expected a number for ${field.key}"))
        "integer" -> JsonPrimitive(first.trim().toLongOrNull() ?: throw IllegalArgumentException("Expected an integer for ${field.key}"))
        "multiselect" -> JsonArray(values.map { JsonPrimitive(optionValue(it)) })
        else -> JsonPrimitive(optionValue(first))
    }
}

/** Keeps answers to keys the questions ask, dropping blanks; null when nothing remains. */
internal fun answerFor(questions: List<JsonElement>?, answers: Map<String, String>): JsonObject? {
    // Question entries that are not objects, or that lack a primitive key, are ignored. Null
    // questions give an empty key set, so the result is always null.
    val keys = (questions ?: emptyList()).mapNotNull { (it as? JsonObject)?.let { question -> question.textOf("key") } }.toSet()
    val filled = answers
        .filterKeys { it in keys }
        .filterValues { it.isNotBlank() }
    // Values stay JSON strings whatever the field type, unlike in answerValue.
    return if (filled.isEmpty()) null else JsonObject(filled.mapValues { JsonPrimitive(it.value) })
}

/**
 * A null hidden counts as visible. At most one condition is allowed, and it must be a non-null eq,
 * because toPrompt carries only the first condition.
 */
private val V2AuthField.isRepresentable: Boolean get() = type == "string" && hidden != true && `when`.size <= 1 &&
    `when`.all { it.op == "eq" && it.value != null }

/** Whether every auth field can be rendered as a prompt. Fails closed: a form element that fails
 * to decode makes the whole method unrepresentable. */
internal fun V2IntegrationMethod.representable(json: Json): Boolean {
    // A decode failure gives null, which becomes false. An empty form decodes to an empty list,
    // and all() on that is true.
    return authFieldsOrNull(json)?.all { it.isRepresentable } ?: false
}

/**
 * Any other method type is unsupported, and toAuthMethod would render it as an "api" method.
 */
internal fun V2IntegrationMethod.isSupportedAuthMethod() = type == "key" || type == "oauth"

/** Expresses the v2 auth form as a [ProviderAuthMethod] with one prompt per field. */
internal fun V2IntegrationMethod.toAuthMethod(json: Json): ProviderAuthMethod {
    val fields = authFields(json)
    // A "key" method is exposed with type "api". Labels fall back to generic defaults.
    return if (type == "oauth") {
        ProviderAuthMethod(
            type = "oauth",
            label = label ?: "OAuth",
            prompts = fields.map { it.toPrompt() },
        )
    } else {
        ProviderAuthMethod(
            type = "api",
            label = label ?: "API key",
            prompts = fields.map { it.toPrompt() },
        )
    }
}

private fun V2IntegrationMethod.authFields(json: Json): List<V2AuthField> = authFieldsOrNull(json).orEmpty()

// A malformed form element poisons the whole method rather than being silently skipped.
private fun V2IntegrationMethod.authFieldsOrNull(json: Json): List<V2AuthField>? {
    // Each element decodes on its own, and a failure becomes a null entry instead of aborting the
    // loop.
    val decoded = form.orEmpty().map { runCatching { json.decodeFromJsonElement(V2AuthField.serializer(), it) }.getOrNull() }
    if (decoded.isNotEmpty() && decoded.any { it == null }) return null
    return decoded.filterNotNull()
}

private fun V2AuthField.toPrompt(): ProviderAuthPrompt {
    // A field with any options becomes a select prompt; otherwise it is free text.
    val kind = if (options.isNotEmpty()) "select" else "text"
    return ProviderAuthPrompt(
        type = kind,
        key = key,
        message = description ?: title ?: key,
        placeholder = placeholder,
        options = options.map {
            // An option without a label shows its value.
            ProviderAuthOption(
                label = it.label ?: it.value,
                value = it.value,
                hint = it.description,
            )
        },
        `when` = `when`.firstOrNull()?.let {
            // Only the first condition is kept. Its value is shown as text, and a non-primitive
            // value becomes "".
            ProviderAuthWhen(key = it.key, op = it.op, value = it.value.toDisplayString())
        },
    )
}

/**
 * JsonNull and non-primitives give ""; a number gives its literal text, e.g. 3 gives "3".
 */
private fun JsonElement?.toDisplayString(): String = (this as? JsonPrimitive)?.contentOrNull ?: ""

/** Variant settings stand in for the model's options map, keyed by variant id. */
internal fun V2Model.toOpenCodeModel(): OpenCodeModel = OpenCodeModel(
    id = id,
    providerId = providerID,
    name = name ?: id,
    status = status,
    limit = limit,
    options = variants.associate { it.id to (it.settings ?: JsonObject(emptyMap())) },
    capabilities = capabilities,
)

/**
 * A metadata value that does not parse as a long is ignored.
 */
internal fun V2SessionInfo.toSession(): OpenCodeSession {
    val archivedAt = (metadata?.get(ARCHIVED_METADATA_KEY) as? JsonPrimitive)?.longOrNull
    // An explicit time.archived wins over the metadata fallback, and a missing title becomes "".
    return OpenCodeSession(
        id = id,
        slug = slug,
        projectId = projectID,
        parentId = parentID,
        directory = location?.directory,
        title = title ?: "",
        version = version,
        time = time.copy(archived = time.archived ?: archivedAt),
        tokens = tokens,
    )
}

/**
 * Positional arguments, so their order must match the PermissionRequest constructor.
 */
internal fun V2PermissionRequest.toPermissionRequest() = PermissionRequest(
    id,
    sessionId,
    action,
    resources,
)

/** Maps a v2 message event onto the flat message and part shape; unknown types yield nothing. */
internal fun JsonObject.toMessages(sessionId: String, json: Json): List<OpenCodeMessage> {
    // Events without a primitive id are dropped, and a missing created time becomes 0.
    val messageId = textOf("id") ?: return emptyList()
    val time = objOf("time")
    val created = time?.longOf("created") ?: 0L
    // Idle events can yield an empty list, via listOfNotNull.
    return when (textOf("type")) {
        "user" -> listOf(toUserMessage(messageId, sessionId, created))
        "shell" -> listOf(toShellMessage(messageId, sessionId, created))
        "assistant" -> listOf(toAssistantMessage(messageId, sessionId, time, json))
        "idle" -> listOfNotNull(toIdleMessage(messageId, sessionId, created))
        else -> emptyList()
    }
}

// `outcome: failed` carries `error`; `interrupted` carries none, so an aborted error is synthesized.
private fun JsonObject.toIdleMessage(messageId: String, sessionId: String, created: Long): OpenCodeMessage? {
    // Any outcome other than failed or interrupted, including a missing one, yields no message. A
    // failure without an error object still reports UnknownError.
    val error = when (textOf("outcome")) {
        "failed" -> objOf("error")?.toMessageError() ?: OpenCodeMessageError(name = "UnknownError")
        "interrupted" -> OpenCodeMessageError(name = ABORT_ERROR_NAME)
        else -> return null
    }
    // The idle event surfaces as a part-less assistant message that carries only the error.
    return OpenCodeMessage(
        info = OpenCodeMessageInfo(
            id = messageId,
            sessionId = sessionId,
            role = "assistant",
            time = OpenCodeTime(created = created),
            error = error,
        ),
    )
}

private fun JsonObject.toUserMessage(messageId: String, sessionId: String, created: Long): OpenCodeMessage {
    val parts = mutableListOf<OpenCodePart>()
    // Empty text adds no part. The text part uses index 0 from OpenCodeV2Ids.
    textOf("text")?.takeIf { it.isNotEmpty() }?.let { text ->
        parts += OpenCodePart(id = OpenCodeV2Ids.textPartId(messageId, 0), sessionId = sessionId, messageId = messageId, type = "text", text = text)
    }
    // Non-object entries are skipped but still use up an index, so ids follow array position. For
    // files [x, {…}], the second gets "<id>-file-1".
    arrOf("files")?.forEachIndexed { index, element ->
        val file = element as? JsonObject ?: return@forEachIndexed
        val mime = file.textOf("mime") ?: "application/octet-stream"
        val data = file.textOf("data")
        // Inline data becomes a data URL, e.g. mime image/png with data "AAA" gives
        // "data:image/png;base64,AAA". Otherwise source.uri is used, and with neither the url is
        // null.
        val url = data?.let { "data:$mime;base64,$it" } ?: file.objOf("source")?.textOf("uri")
        parts += OpenCodePart(
            id = "$messageId-file-$index",
            sessionId = sessionId,
            messageId = messageId,
            type = "file",
            filename = file.textOf("name"),
            mime = mime,
            url = url,
        )
    }
    return OpenCodeMessage(
        info = OpenCodeMessageInfo(id = messageId, sessionId = sessionId, role = "user", time = OpenCodeTime(created = created)),
        parts = parts,
    )
}

// An exited shell without an exit code counts as completed; only an explicit non-zero exit is an error.
private fun JsonObject.toShellMessage(messageId: String, sessionId: String, created: Long): OpenCodeMessage {
    val status = textOf("status")
    val exit = longOf("exit")
    // running stays running. exited with exit 0 or no exit gives completed, while exited with exit
    // 2 gives error. Any other or missing status is also an error.
    val resolved = when {
        status == "running" -> "running"
        status == "exited" && (exit == null || exit == 0L) -> "completed"
        else -> "error"
    }
    // Without a shellID, the message id serves as both the part id and the call id.
    val partId = textOf("shellID") ?: messageId
    val state = mutableMapOf<String, JsonElement>("status" to JsonPrimitive(resolved))
    textOf("command")?.let { state["input"] = JsonObject(mapOf("command" to JsonPrimitive(it))) }
    objOf("output")?.textOf("output")?.let { state["output"] = JsonPrimitive(it) }
    // The text names the status rather than the exit code, e.g. exited with exit 1 gives "Shell
    // command ended with status exited".
    if (resolved == "error") state["error"] = JsonPrimitive("Shell command ended with status ${status ?: "unknown"}")
    return OpenCodeMessage(
        info = OpenCodeMessageInfo(id = messageId, sessionId = sessionId, role = "assistant", time = OpenCodeTime(created = created)),
        parts = listOf(
            OpenCodePart(
                id = partId,
                sessionId = sessionId,
                messageId = messageId,
                type = "tool",
                tool = "shell",
                callId = partId,
                state = state,
            ),
        ),
    )
}

private fun JsonObject.toAssistantMessage(messageId: String, sessionId: String, time: JsonObject?, json: Json): OpenCodeMessage {
    val parts = mutableListOf<OpenCodePart>()
    // Separate counters number text and reasoning parts independently. Content [text, reasoning,
    // text] yields text 0, reasoning 0 and text 1.
    var textIndex = 0
    var reasoningIndex = 0
    // Non-object entries and unknown block types are skipped, and tool blocks without an id are
    // dropped by toToolPart.
    arrOf("content")?.forEach { element ->
        val block = element as? JsonObject ?: return@forEach
        when (block.textOf("type")) {
            "text" -> {
                parts += OpenCodePart(
                    id = OpenCodeV2Ids.textPartId(messageId, textIndex++),
                    sessionId = sessionId,
                    messageId = messageId,
                    type = "text",
                    text = block.textOf("text"),
                )
            }
            "reasoning" -> {
                parts += OpenCodePart(
                    id = OpenCodeV2Ids.reasoningPartId(messageId, reasoningIndex++),
                    sessionId = sessionId,
                    messageId = messageId,
                    type = "reasoning",
                    text = block.textOf("text"),
                )
            }
            "tool" -> block.toToolPart(messageId, sessionId)?.let(parts::add)
            else -> Unit
        }
    }
    // A tokens object that fails to decode is dropped.
    val tokens = objOf("tokens")?.let {
        // A tokens object that does not decode becomes null instead of failing the whole message.
        runCatching { json.decodeFromJsonElement(OpenCodeSessionTokens.serializer(), it) }.getOrNull()
    }
    return OpenCodeMessage(
        info = OpenCodeMessageInfo(
            id = messageId,
            sessionId = sessionId,
            role = "assistant",
            time = OpenCodeTime(created = time?.longOf("created") ?: 0L, completed = time?.longOf("completed")),
            agent = textOf("agent"),
            model = objOf("model")?.let {
                // A missing providerID or id becomes an empty string rather than dropping the
                // reference.
                OpenCodeModelReference(providerID = it.textOf("providerID").orEmpty(), modelID = it.textOf("id").orEmpty())
            },
            cost = doubleOf("cost"),
            tokens = tokens,
            error = objOf("error")?.toMessageError(),
        providerId = it.textOf("providerID").orEmpty(), modelId = it.textOf("id").orEmpty())
            },
            cost = doubleOf("cost"),
            tokens = tokens,
            error = objOf("error")?.toMessageError(),
        ),
        parts = parts,
    )
}

// Flattens a v2 tool block into a tool part whose state carries status, input, output, error,
// metadata and title.
private fun JsonObject.toToolPart(messageId: String, sessionId: String): OpenCodePart? {
    // The call id serves as both the part id and callID, and a block without one yields no part.
    val callId = textOf("id") ?: return null
    val stateObj = objOf("state") ?: JsonObject(emptyMap())
    // Only text-typed content entries are kept, joined with no separator, e.g. "a" and "b" give
    // "ab". A blank join is omitted below.
    val output = stateObj.arrOf("content")?.mapNotNull { (it as? JsonObject)?.takeIf { part -> part.textOf("type") == "text" }?.textOf("text") }?.joinToString("")
    // The error may be an object with a message or a plain string; otherwise no error is set.
    val errorText = (stateObj["error"] as? JsonObject)?.textOf("message") ?: (stateObj["error"] as? JsonPrimitive)?.contentOrNull
    // Status is always set, even when the state object is missing.
    val flatState = mutableMapOf<String, JsonElement>("status" to JsonPrimitive(mapToolStatus(stateObj.textOf("status"))))
    stateObj["input"]?.let { flatState["input"] = it }
    output?.takeIf { it.isNotEmpty() }?.let { flatState["output"] = JsonPrimitive(it) }
    errorText?.let { flatState["error"] = JsonPrimitive(it) }
    stateObj["metadata"]?.let { flatState["metadata"] = it }
    stateObj.textOf("title")?.let { flatState["title"] = JsonPrimitive(it) }
    return OpenCodePart(
        id = callId,
        sessionId = sessionId,
        messageId = messageId,
        type = "tool",
        tool = textOf("name"),
        callId = callId,
        state = flatState,
    )
}

// Streaming or missing statuses fold to pending; other statuses pass through.
private fun mapToolStatus(status: String?): String = when (status) {
    // Any other status, such as "completed", passes through unchanged.
    null, "streaming" -> "pending"
    else -> status
}

/**
 * Any type other than "aborted" passes through as the name, and a missing type leaves the name
 * null. A message, when present, goes into data under "message".
 */
private fun JsonObject.toMessageError(): OpenCodeMessageError = OpenCodeMessageError(
    name = when (textOf("type")) {
        "aborted" -> ABORT_ERROR_NAME
        else -> textOf("type")
    },
    data = textOf("message")?.let { mapOf("message" to JsonPrimitive(it)) },
)

internal fun V2FileChange.toFileChange() = OpenCodeFileChange(
    file = file,
    patch = patch,
    additions = additions,
    deletions = deletions,
    status = status,
)

/**
 * Returns null for JsonNull, objects, arrays and absent keys. Number and boolean primitives give
 * their literal text.
 */
internal fun JsonObject.textOf(key: String): String? = (get(key) as? JsonPrimitive)?.contentOrNull

internal fun JsonObject.objOf(key: String): JsonObject? = get(key) as? JsonObject

internal fun JsonObject.arrOf(key: String): JsonArray? = get(key) as? JsonArray

/**
 * Parses the primitive's content, so a value that is not a whole number in Long range gives null.
 */
private fun JsonObject.longOf(key: String): Long? = (get(key) as? JsonPrimitive)?.longOrNull

/**
 * Same rule as longOf, but any content that does not parse as a double gives null.
 */
private fun JsonObject.doubleOf(key: String): Double? = (get(key) as? JsonPrimitive)?.doubleOrNull
