package app.acp

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

/**
 * The JSON settings of the ACP link and the framing of outgoing requests: unknown keys are
 * skipped, absent nullable fields read as null and null fields are left out when writing.
 */
class AcpJsonRpcCodec {
    val json: Json =
        Json {
            ignoreUnknownKeys = true
            explicitNulls = false
            encodeDefaults = true
        }

    /** One JSON-RPC 2.0 request line with a numeric [id]. */
    fun encodeRequest(
        id: Long,
        method: String,
        params: JsonElement,
    ): String = AcpRequest(JsonPrimitive(id), method, params).toJson(json).toString()
}
