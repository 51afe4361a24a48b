package app.util

import android.content.SharedPreferences

/** Stores [value] under [key]; the in-memory preferences hold it as soon as this returns, the disk write follows. */
fun SharedPreferences.writeBoolean(key: String, value: Boolean) {
    edit().putBoolean(key, value).apply()
}
