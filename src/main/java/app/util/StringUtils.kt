package app.util

/** Kotlin's text helpers under the name the Java settings code calls them by. */
object StringUtils {
    @JvmStatic
    fun isBlank(text: CharSequence): Boolean = text.isBlank()

    @JvmStatic
    fun trim(text: CharSequence): CharSequence = text.trim()
}

/** Kotlin's string building under the name ShellUtils calls it by. */
object Strings {
    @JvmStatic
    fun surround(prefix: String, text: String, suffix: String): String = prefix + text + suffix
}

/** Kotlin's String.replace under the name ShellUtils calls it by. */
object StringChecks {
    @JvmStatic
    fun replace(text: String, oldValue: String, newValue: String): String = text.replace(oldValue, newValue)
}
