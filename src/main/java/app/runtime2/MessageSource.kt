/*
 * The app's own message strings for the local agents, read from the resources of the context
 * that ClaudeCodeProvider is given.
 */
package app.runtime2

import android.content.Context
import com.dalvaro.andcode.R

class MessageSource(private val context: Context) {
    /** The text shown for a failure that carries no message of its own. */
    fun unknownError(): String = context.getString(R.string.error_unknown)

    /** [unknownError] under the name the update job uses. */
    fun defaultErrorMessage(): String = unknownError()
}
