/*
 * Reads the V1 event stream (GET event): server-sent events whose data is {type, properties}, and
 * maps each onto an [OpenCodeEvent]. A frame that fails to decode becomes [OpenCodeEvent.Unknown];
 * the end of the stream or an HTTP error closes the channel with that error.
 */
package com.dalvaro.andcode.core.api

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.isActive
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import okhttp3.Call
import java.io.IOException

/**
 * Blocks on a synchronous OkHttp call, gathers data lines into frames and sends each translated
 * frame to channel. It never returns normally: an HTTP error, a missing body or the end of the
 * stream all close channel with an error, and only cancellation escapes as an exception.
 */
internal suspend fun singleEventStreamReaderJob(
    call: Call,
    channel: ProducerScope<OpenCodeEvent>,
    client: OpenCodeApiClient,
) {
    try {
        // use closes the response, and with it the stream, on every exit, including the throws
        // below.
        call.execute().use { response ->
            if (!response.isSuccessful) {
                throw OpenCodeApiException(response.code, "OpenCode event stream failed (HTTP ${response.code})")
            }
            val source = (response.body ?: throw IOException("OpenCode event stream had no body")).source()
            val payload = StringBuilder()
            while (channel.isActive) {
                // Null means the server ended the stream; the loop then falls through to the
                // closing error.
                val line = source.readUtf8Line() ?: break
                when {
                    line.isEmpty() -> {
                        // A blank line ends a frame: the lines "data: a" and "data: b" followed by
                        // an empty line send a and b joined by a newline. Frames that translate to
                        // null are dropped, and send suspends while the consumer falls behind.
                        if (payload.isNotEmpty()) translateV1Event(client.json, payload.toString())?.let { channel.send(it) }
                        payload.setLength(0)
                    }
                    // Other lines, such as event:, id: or ones starting with a colon, match no
                    // branch and are skipped.
                    line.startsWith("data:") -> {
                        if (payload.isNotEmpty()) payload.append('\n')
                        // Only one space after the colon is stripped, so any further leading
                        // spaces stay in the data.
                        payload.append(line.removePrefix("data:").removePrefix(" "))
                    }
                }
            }
            // Reaching here means the stream ended or the channel stopped being active, and this
            // is reported as an error.
            throw IOException("OpenCode event stream closed")
        }
    } catch (error: CancellationException) {
        // Rethrown so that cancellation propagates instead of closing the channel as failed.
        throw error
    } catch (error: Throwable) {
        channel.close(error)
    }
}

/** Maps one V1 frame; frames without a type give null. */
internal fun translateV1Event(json: Json, raw: String): OpenCodeEvent? {
    // Text that is not JSON, or JSON that is not an object, gives null.
    val event = runCatching { json.parseToJsonElement(raw) }.getOrNull() as? JsonObject ?: return null
    val type = (event["type"] as? JsonPrimitive)?.contentOrNull ?: return null
    // A missing or non-object properties becomes empty, so text() gives null and each field falls
    // back to its default.
    val properties = event["properties"] as? JsonObject ?: JsonObject(emptyMap())
    fun text(key: String) = (properties[key] as? JsonPrimitive)?.contentOrNull
    // Any decoding error, including getValue on a missing info or part key, turns the frame into
    // Unknown with its type and raw text.
    return runCatching {
        when (type) {
            "server.connected" -> OpenCodeEvent.ServerConnected
            "message.updated" -> OpenCodeEvent.MessageUpdated(json.decodeFromJsonElement(OpenCodeMessageInfo.serializer(), properties.getValue("info")))
            "message.part.updated" -> OpenCodeEvent.MessagePartUpdated(json.decodeFromJsonElement(OpenCodePart.serializer(), properties.getValue("part")))
            "message.part.delta" -> OpenCodeEvent.MessagePartDelta(
                sessionId = text("sessionID").orEmpty(),
                messageId = text("messageID").orEmpty(),
                partId = text("partID").orEmpty(),
                field = text("field") ?: "text",
                delta = text("delta").orEmpty(),
            )
            "permission.asked", "permission.updated" ->
                OpenCodeEvent.PermissionAsked(json.decodeFromJsonElement(PermissionRequest.serializer(), properties))
            "permission.replied" -> OpenCodeEvent.PermissionReplied(
                text("sessionID").orEmpty(),
                text("requestID") ?: text("permissionID").orEmpty(),
            )
            "question.asked" -> OpenCodeEvent.QuestionAsked(json.decodeFromJsonElement(QuestionRequest.serializer(), properties))
            "question.replied", "question.rejected" -> OpenCodeEvent.QuestionReplied(text("sessionID").orEmpty(), text("requestID").orEmpty())
            "session.idle" -> OpenCodeEvent.SessionIdle(text("sessionID").orEmpty())
            "session.created" -> OpenCodeEvent.SessionCreated(json.decodeFromJsonElement(OpenCodeSession.serializer(), properties.getValue("info")))
            "session.updated" -> OpenCodeEvent.SessionUpdated(json.decodeFromJsonElement(OpenCodeSession.serializer(), properties.getValue("info")))
            "session.status" -> {
                val status = properties["status"] as? JsonObject
                val statusType = (status?.get("type") as? JsonPrimitive)?.contentOrNull ?: "idle"
                // Retry details are decoded from the status object itself, and only for type
                // retry. status is non-null there because its type was read from it.
                OpenCodeEvent.SessionStatusChanged(
                    text("sessionID").orEmpty(),
                    statusType,
                    if (statusType == "retry") json.decodeFromJsonElement(RunRetry.serializer(), status!!) else null,
                )
            }
            "session.error" -> {
                val error = properties["error"]?.let { json.decodeFromJsonElement(OpenCodeMessageError.serializer(), it) }
                // Unlike the other events, the session id stays null when absent; a missing error
                // leaves both message and name null.
                OpenCodeEvent.SessionError(text("sessionID"), error?.message, error?.name)
            }
            else -> OpenCodeEvent.Unknown(type, raw)
        }
    }.getOrElse { OpenCodeEvent.Unknown(type, raw) }
}
