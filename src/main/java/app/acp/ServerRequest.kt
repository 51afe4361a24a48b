/*
 * A server request: raw id, method name and optional object parameters.
 */
package app.acp

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

data class ServerRequest(
    val id: JsonPrimitive,
    val method: String,
    val params: JsonObject?,
) : ServerMessage
