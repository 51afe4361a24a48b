/*
 * One setting that agents can see (SettingsRegistry): its key, category and docs, its JSON type,
 * how to read it from the settings snapshot, and the checks a new value must pass.
 */
package app.chat.ui

/** A setting's kind, with the JSON type that describeSetting reports for it. */
enum class SettingType(val jsonType: String) {
    BOOLEAN("boolean"),
    STRING("string"),
    ENUM("string"),
    INTEGER("integer"),
    NUMBER("number"),
    STRING_LIST("array"),
}

data class SettingDescriptor(
    val name: String,
    val category: String,
    val description: String,
    val type: SettingType,
    val read: (AppSettingsState) -> Any?,
    val nullable: Boolean = false,
    val options: List<String> = emptyList(),
    val min: Double? = null,
    val max: Double? = null,
    /** Null for an acceptable value, else the error text. */
    val validator: ((String) -> String?)? = null,
    /** Why only the user may change it; such a setting is not writable by agents. */
    val protectedReason: String? = null,
    /** Its value is never shown, only whether it is set. */
    val secret: Boolean = false,
)
