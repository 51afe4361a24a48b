/*
 * Pairs a request id with its nullable result and nullable error.
 */
package app.acp

import kotlinx.serialization.json.JsonElement

data class Response(
    val id: Long,
    val result: JsonElement?,
    val error: AcpRpcError?,
) : ServerMessage
