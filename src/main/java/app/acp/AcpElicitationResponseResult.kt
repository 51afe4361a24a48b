/*
 * Serializable elicitation reply: required action string, optional content object.
 */
package app.acp

import serialization.Serializable
import json.JsonObject

@Serializable
data class AcpElicitationResponseResult(
    val action: String,
    val content: JsonObject? = null,
)
