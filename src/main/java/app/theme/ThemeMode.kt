package app.theme

/** The app's colour themes, stored in the settings under [key] (the order of SettingsRegistry's theme options). */
enum class ThemeMode(val key: String) {
    DEFAULT("dark"), LIGHT("light"), MUTED("zinc"), COOL("midnight"), WARM("claude"), CONTRAST("ghostty"), AUTO("auto"), DYNAMIC("dynamic");

    companion object {
        /** The mode stored under [key]; DEFAULT for an unknown or missing key. */
        fun fromKey(key: String?): ThemeMode = entries.firstOrNull { it.key == key } ?: DEFAULT
    }
}
