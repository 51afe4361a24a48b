package app.i18n

/** A language the app's speech dictionaries cover, keyed by its ISO 639-1 [code]. */
enum class Language(val code: String) {
    ENGLISH("en"),
    JAPANESE("ja");

    companion object {
        /** The language whose code is [code] (case ignored), or null for another or no code. */
        fun fromCode(code: String?): Language? = entries.firstOrNull { it.code.equals(code, ignoreCase = true) }
    }
}
