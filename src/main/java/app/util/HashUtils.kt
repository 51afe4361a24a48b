package app.util

import android.content.SharedPreferences

/** Small shared helpers that the settings handlers, dispatch coroutines and value classes call statically. */
object HashUtils {
    /** Stores [value] under [key] (applied asynchronously). */
    @JvmStatic
    fun putBoolean(prefs: SharedPreferences, key: String, value: Boolean) = prefs.writeBoolean(key, value)

    /** Stores [value] under [key]; null removes the entry. */
    @JvmStatic
    fun putString(prefs: SharedPreferences, key: String, value: String?) {
        prefs.edit().putString(key, value).apply()
    }

    /** Appends [value] and then [suffix] to [sb] and returns the whole text (the tail of a data-class toString). */
    @JvmStatic
    fun appendField(sb: StringBuilder, value: Any?, suffix: String): String = sb.append(value).append(suffix).toString()
}
