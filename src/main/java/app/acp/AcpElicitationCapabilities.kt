/*
 * Serializable elicitation capabilities; form defaults to an object built from DefaultSetting.
 */
package app.acp

import defaults.DefaultSetting
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class AcpElicitationCapabilities(
    val form: JsonObject = JsonObject(DefaultSetting.formContent),
)
