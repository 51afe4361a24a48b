package app.util

import android.content.SharedPreferences
import androidx.compose.ui.graphics.vector.PathBuilder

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

    /** A new icon path that starts at ([x], [y]): path data "M x,y". */
    @JvmStatic
    fun startPath(x: Float, y: Float): PathBuilder = PathBuilder().moveTo(x, y)

    /** A new icon path that starts at ([x], [y]) with a relative line of ([dx], [dy]): path data "M x,y l dx,dy". */
    @JvmStatic
    fun startArc(x: Float, y: Float, dx: Float, dy: Float): PathBuilder = PathBuilder().also { addArc(it, x, y, dx, dy) }

    /** Moves [path] to ([x], [y]) and adds a relative line of ([dx], [dy]). */
    @JvmStatic
    fun addArc(path: PathBuilder, x: Float, y: Float, dx: Float, dy: Float) {
        path.moveTo(x, y)
        path.lineToRelative(dx, dy)
    }
}
