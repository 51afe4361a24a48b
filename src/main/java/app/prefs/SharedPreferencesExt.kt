/*
 * Writing one string into a preferences file.
 */
package app.prefs

import android.content.SharedPreferences

/** Stores [value] under [key] (applied in the background). */
fun SharedPreferences.saveString(key: String, value: String?) {
    edit().putString(key, value).apply()
}
