/*
 * Resolves the single session error message through the held Context.
 */
package app.session

import com.dalvaro.andcode.R
import android.content.Context

class ErrorStrings(val context: Context) {
    fun getErrorMessage(): String = context.getString(R.string.session_error_message)

    /** The message shown for a failure that carries no text of its own. */
    val generic: String get() = getErrorMessage()

    fun errorFormatter(): String = generic
}
