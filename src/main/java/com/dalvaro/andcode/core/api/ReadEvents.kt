/*
 * Reads a server-sent event stream line by line and sends the translated events on a channel.
 * readEvents executes the blocking call and owns the response. readLines groups the data lines and
 * runs reconcile after a server-connected event. Every ending except coroutine cancellation closes
 * the channel with an error, even a normal end of stream.
 */
package com.dalvaro.andcode.core.api

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.isActive
import okhttp3.Call
import okio.BufferedSource
import java.io.IOException
import java.util.concurrent.CancellationException

/** Performs [call], reading `/api/event` as SSE and pushing translated events into [channel]. */
internal suspend fun OpenCodeV2ApiClient.readEvents(
    scope: CoroutineScope,
    call: Call,
    channel: SendChannel<OpenCodeEvent>,
    translator: OpenCodeV2EventTranslator,
) {
    val response = try {
        call.execute()
    } catch (error: CancellationException) {
        throw error
    } catch (error: Throwable) {
        channel.close(error)
        return
    }

    try {
        response.use {
            if (!response.isSuccessful) {
                throw OpenCodeApiException(response.code, "OpenCode event stream failed (HTTP ${response.code})")
            }
            val source = (response.body ?: throw IllegalArgumentException("OpenCode event stream had no body")).source()
            source.use {
                readLines(scope, source, translator, channel)
            }
            // Server ended the stream — surface it as an error on the channel.
            throw IOException("OpenCode event stream closed")
        }
    } catch (error: CancellationException) {
        throw error
    } catch (error: Throwable) {
        channel.close(error)
    }
}

/**
 * Accumulates SSE lines into per-event `data:` payloads and emits translated events,
 * reconciling when a server-connected event arrives.
 */
private suspend fun OpenCodeV2ApiClient.readLines(
    scope: CoroutineScope,
    source: BufferedSource,
    translator: OpenCodeV2EventTranslator,
    channel: SendChannel<OpenCodeEvent>,
) {
    val payload = StringBuilder()
    while (scope.isActive) {
        // A null line means end of stream, and the loop also stops once the scope is cancelled.
        val line = source.readUtf8Line() ?: break
        when {
            // A blank line ends an event: data lines a and b followed by a blank line give the
            // payload a, newline, b.
            line.isEmpty() -> {
                if (payload.isNotEmpty()) {
                    val events = translator.translate(payload.toString())
                    events.forEach { channel.send(it) }
                    if (events.any { it == OpenCodeEvent.ServerConnected }) reconcile(translator) { channel.send(it) }
                }
                payload.setLength(0)
            }
            line.startsWith("data:") -> {
                if (payload.isNotEmpty()) payload.append('\n')
                // One space after the colon is dropped, so both data: x and data:x give x, and
                // other field lines are ignored.
                payload.append(line.removePrefix("data:").removePrefix(" "))
            }
        }
    }
    // Sends a final payload that had no closing blank line, without running reconcile.
    if (payload.isNotEmpty()) translator.translate(payload.toString()).forEach { channel.send(it) }
}
