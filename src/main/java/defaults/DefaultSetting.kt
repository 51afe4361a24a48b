package defaults

import kotlinx.serialization.json.JsonElement

/** Defaults the ACP client announces in its capabilities. */
object DefaultSetting {
    /** Content of the `elicitation.form` capability: an empty object, form elicitation has no options. */
    val formContent: Map<String, JsonElement> = emptyMap()
}
