/*
 * Opens a server-sent event stream and keeps it alive while the producer channel stays open. A
 * reader coroutine on the IO dispatcher consumes the call. When the channel closes or the
 * collector cancels, both the call and the reader are cancelled.
 */
package com.dalvaro.andcode.core.api

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch
import okhttp3.Call

internal suspend fun ProducerScope<OpenCodeEvent>.singleEventStreamJob(
    client: OpenCodeApiClient,
    path: String,
) {
    // The event stream stays open indefinitely, so reads never time out.
    val call =
        client.httpClient
            .newBuilder()
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build()
            .newCall(
                client
                    .requestBuilder(path)
                    .header("Accept", "text/event-stream")
                    .header("Cache-Control", "no-cache")
                    .get()
                    .build(),
            )
    // The reader is launched as a child of the producer scope, so it also ends if that scope is
    // cancelled.
    val readerJob =
        launch(Dispatchers.IO) {
            singleEventStreamReaderJob(call, this@singleEventStreamJob, client)
        }
    awaitClose { cancelCall(call, readerJob) }
}

/**
 * The call is cancelled first because a thread blocked in socket IO does not respond to coroutine
 * cancellation alone.
 */
private fun cancelCall(call: Call, job: Job) {
    call.cancel()
    job.cancel(null)
}
