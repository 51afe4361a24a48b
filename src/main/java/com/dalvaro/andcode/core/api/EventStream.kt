/*
 * Opens the event stream with a client copy whose read timeout is off. It reads the stream on an
 * IO coroutine and tears both down when the channel closes.
 */
package com.dalvaro.andcode.core.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

/** Streams `api/event` into [channel] until it is closed, then cancels the call and the reader. */
internal suspend fun OpenCodeV2ApiClient.eventStream(channel: ProducerScope<OpenCodeEvent>) {
    val call = httpClient.newBuilder()
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .build()
        .newCall(
            requestBuilder("api/event")
                .header("Accept", "text/event-stream")
                .header("Cache-Control", "no-cache")
                .get()
                .build(),
        )
    val translator = OpenCodeV2EventTranslator(json, formRegistry)
    // The reader runs on Dispatchers.IO because call.execute and the line reads block.
    val job = channel.launch(Dispatchers.IO) { readEvents(this, call, channel, translator) }
    // Cancelling the call unblocks a pending read so the reader job can end.
    channel.awaitClose { call.cancel(); job.cancel() }
}
