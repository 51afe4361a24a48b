/*
 * OkHttp glue shared by the OpenCode clients: a suspending Call.await, the HTTP error check and the
 * optional request logger.
 */
package com.dalvaro.andcode.core.api

import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** Receives one line per failed request. */
fun interface OpenCodeApiLogger {
    fun log(message: String)
}

/** Enqueues the call and resumes with its response; cancelling the coroutine cancels the call. */
suspend fun Call.await(): Response = suspendCancellableCoroutine { continuation ->
    continuation.invokeOnCancellation { cancel() }
    enqueue(object : Callback {
        override fun onResponse(call: Call, response: Response) {
            continuation.resume(response) { response.close() }
        }

        override fun onFailure(call: Call, e: IOException) {
            continuation.resumeWithException(e)
        }
    })
}

/** Returns the body text of a 2xx response; otherwise logs and throws [OpenCodeApiException]. */
fun Response.requireSuccess(logger: OpenCodeApiLogger? = null): String {
    val text = body?.string().orEmpty()
    if (!isSuccessful) {
        logger?.log("${request.method} ${request.url.encodedPath} -> HTTP $code")
        val detail = text.lineSequence().map { it.trim() }.filter { it.isNotEmpty() }.take(3).joinToString(" ").take(240)
        throw OpenCodeApiException(code, if (detail.isBlank()) "OpenCode request failed (HTTP $code)" else "OpenCode request failed (HTTP $code): $detail")
    }
    return text
}
