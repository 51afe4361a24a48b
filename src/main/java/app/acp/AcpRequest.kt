package app.acp

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/** A JSON-RPC 2.0 request sent to the agent. */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class AcpRequest(
    val id: JsonPrimitive,
    val method: String,
    val params: JsonElement? = null,
    @EncodeDefault val jsonrpc: String = "2.0",
) {
    fun toJson(json: Json): JsonObject = json.encodeToJsonElement(serializer(), this).jsonObject
}
