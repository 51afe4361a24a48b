/*
 * Serializable elicitation reply: required action string, optional content object.
 */
package app.acp

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class AcpElicitationResponseResult(
    val action: String,
    val content: JsonObject? = null,
)
