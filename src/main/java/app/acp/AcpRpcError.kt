/*
 * Serializable JSON-RPC error: numeric code, message, optional JSON data.
 */
package app.acp

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class AcpRpcError(
    val code: Int,
    val message: String,
    val data: JsonElement? = null,
)
