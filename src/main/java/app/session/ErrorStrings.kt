/*
 * Resolves the single session error message through the held Context.
 */
package app.session

import com.dalvaro.andcode.R
import android.content.Context

internal class ErrorStrings(private val context: Context) {
    fun getErrorMessage(): String = context.getString(R.string.session_error_message)
}
