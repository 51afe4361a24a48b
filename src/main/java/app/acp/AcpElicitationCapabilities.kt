/*
 * Serializable elicitation capabilities; form defaults to an object built from DefaultSetting.
 */
package app.acp

import defaults.DefaultSetting
import serialization.Serializable
import json.JsonObject

@Serializable
data class AcpElicitationCapabilities(
    val form: JsonObject = JsonObject(DefaultSetting.formContent),
)
