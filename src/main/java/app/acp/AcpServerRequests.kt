/*
 * The typed params of the two server requests the agent sends the client: a permission request
 * (the tool call and the options to choose from) and an elicitation (a form whose properties
 * become the fields the answers are mapped onto).
 */
package app.acp

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** Params of `session/request_permission`. */
data class AcpPermissionRequest(
    val sessionId: String,
    val options: List<AcpPermissionOption>,
    val toolCall: JsonObject?,
) {
    companion object {
        fun parse(params: JsonObject?): AcpPermissionRequest? {
            val sessionId = params?.stringField("sessionId") ?: return null
            val options = (params["options"] as? JsonArray).orEmpty().mapNotNull { option ->
                val obj = option as? JsonObject ?: return@mapNotNull null
                val optionId = obj.stringField("optionId") ?: return@mapNotNull null
                AcpPermissionOption(optionId, obj.stringField("name") ?: optionId, obj.stringField("kind") ?: "allow_once")
            }
            return AcpPermissionRequest(sessionId, options, params["toolCall"] as? JsonObject)
        }
    }
}

/**
 * Params of `elicitation/create`: one field per property of the requested schema; a
 * "<key>_other" property is the free-text companion of <key>, not a field of its own.
 */
data class AcpElicitationRequest(
    val sessionId: String,
    val message: String,
    val fields: List<AcpElicitationField>,
) {
    companion object {
        fun parse(params: JsonObject?): AcpElicitationRequest? {
            val sessionId = params?.stringField("sessionId") ?: return null
            val properties = (params["requestedSchema"] as? JsonObject)?.get("properties") as? JsonObject
                ?: return AcpElicitationRequest(sessionId, params.stringField("message").orEmpty(), emptyList())
            val fields = properties.mapNotNull { (key, element) ->
                if (key.endsWith("_other") && properties.containsKey(key.removeSuffix("_other"))) return@mapNotNull null
                val prop = element as? JsonObject ?: return@mapNotNull null
                val isArray = prop.stringField("type") == "array"
                val source = if (isArray) prop["items"] as? JsonObject else prop
                val choices = listOf("oneOf", "anyOf", "enum").firstNotNullOfOrNull { source?.get(it) as? JsonArray }.orEmpty()
                val titleToConst = choices.mapNotNull { entry ->
                    when (entry) {
                        is JsonObject -> entry.stringField("const")?.let { (entry.stringField("title") ?: it) to it }
                        is JsonPrimitive -> entry.content.let { it to it }
                        else -> null
                    }
                }.toMap()
                AcpElicitationField(key, "${key}_other".takeIf { properties.containsKey(it) }, isArray, titleToConst)
            }
            return AcpElicitationRequest(sessionId, params.stringField("message").orEmpty(), fields)
        }
    }
}

/**
 * The client in the form the session multiplexer (app.runtime2.AcpClient) builds it: requests
 * arrive as typed params, other server requests get "method not found", and [onClosed] hears of
 * close.
 */
internal fun AcpClient.Companion.withTypedCallbacks(
    writer: java.io.OutputStream,
    onSessionUpdate: (AcpRuntimeSignal) -> Unit,
    onPermissionRequested: (AcpPermissionRequest, JsonPrimitive) -> Unit,
    onElicitationRequested: (AcpElicitationRequest, JsonPrimitive) -> Unit,
    onClosed: (Throwable) -> Unit,
): AcpClient = AcpClient(
    writer,
    onSessionUpdate,
    { id: JsonPrimitive, params: JsonObject? -> AcpPermissionRequest.parse(params)?.let { onPermissionRequested(it, id) } },
    { id: JsonPrimitive, params: JsonObject? -> AcpElicitationRequest.parse(params)?.let { onElicitationRequested(it, id) } },
    { _: ServerRequest -> null },
).also { it.closeListener = onClosed }
