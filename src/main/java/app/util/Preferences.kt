package app.util

import android.content.SharedPreferences

/** Stores [value] under [key]; the in-memory preferences hold it as soon as this returns, the disk write follows. */
fun SharedPreferences.writeBoolean(key: String, value: Boolean) {
    edit().putBoolean(key, value).apply()
}

/** Stores [value] under [key], or removes the key when [value] is null. */
fun SharedPreferences.writeString(key: String, value: String?) {
    if (value == null) edit().remove(key).apply() else edit().putString(key, value).apply()
}
