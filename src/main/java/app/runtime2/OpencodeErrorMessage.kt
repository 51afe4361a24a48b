/*
 * The text shown for a failed server call: the error's own message, or the caller's fallback
 * (with the HTTP status when the server answered one) when the error carries none.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.OpenCodeApiException

fun opencodeErrorMessage(fallback: String, error: Throwable): String {
    val message = error.message?.trim()
    if (!message.isNullOrEmpty()) return message
    return if (error is OpenCodeApiException) "$fallback (HTTP ${error.statusCode})" else fallback
}

/** [opencodeErrorMessage] under the name the chat and workspace code call it by. */
fun describeError(fallback: String, error: Throwable): String = opencodeErrorMessage(fallback, error)
