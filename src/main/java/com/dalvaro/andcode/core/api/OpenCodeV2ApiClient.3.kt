/*
 * Talks to an OpenCode server's HTTP API for one connection profile, implementing OpenCodeApi over
 * OkHttp. Every call starts in requestBuilder, which resolves the path against baseUrl and adds
 * query parameters and optional Basic credentials. sendVoid then runs the request on the IO
 * dispatcher. reconcile turns the server's current pending state into OpenCodeEvent values so a
 * caller's event stream can catch up, and hands the tool parts of active sessions to the
 * translator for later events.
 */
package com.dalvaro.andcode.core.api

import com.dalvaro.andcode.data.connection.ConnectionProfile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request

class OpenCodeV2ApiClient(
    private val profile: ConnectionProfile,
    private val httpClient: OkHttpClient,
    val json: Json,
) : OpenCodeApi {

    /**
     * Emits the server's pending state as events:
     *  - pending permission requests -> [OpenCodeEvent.PermissionAsked]
     *  - pending forms               -> [OpenCodeEvent.QuestionAsked]
     *  - active sessions             -> [OpenCodeEvent.SessionStatusChanged] ("busy"),
     *    after which the tool parts of each such session are seeded into [translator].
     * A step that fails is skipped.
     */
    suspend fun reconcile(
        translator: OpenCodeV2EventTranslator,
        emit: suspend (OpenCodeEvent) -> Unit,
    ) {
        // Each step sits in its own runCatching, so a failure while fetching permissions still
        // lets forms and sessions be reconciled.
        runCatching {
            val document = getData<List<V2PermissionRequest>>("api/permission/request")
            document.forEach { emit(OpenCodeEvent.PermissionAsked(it.toPermissionRequest())) }
        }

        runCatching {
            pendingForms(null).forEach { emit(OpenCodeEvent.QuestionAsked(it.toQuestionRequest(null))) }
        }

        runCatching {
            val active = getData<Map<String, JsonElement>>("api/session/active")
            active.keys.forEach { sessionId ->
                emit(OpenCodeEvent.SessionStatusChanged(sessionId, "busy"))
                // Busy is emitted before seeding. A seeding failure for one session does not stop
                // the remaining sessions from being reported.
                runCatching { seedRunningTools(sessionId, translator) }
            }
        }
    }

    fun requestBuilder(
        path: String,
        query: List<Pair<String, String>> = emptyList(),
    ): Request.Builder {
        val url = baseUrl.resolve(path.removePrefix("/"))
            ?: throw IllegalArgumentException("Invalid OpenCode API path")
        val urlBuilder = url.newBuilder()
        query.forEach { (name, value) ->
            urlBuilder.addQueryParameter(name, value)
        }
        val builder = Request.Builder()
            .url(urlBuilder.build())
            .header("Accept", "application/json")
        // Basic auth only when the profile has a non-blank password.
        profile.password?.takeIf { !it.isBlank() }?.let { password ->
            builder.header("Authorization", Credentials.basic("opencode", password))
        }
        return builder
    }

    /**
     * Loads the session's 20 newest messages and seeds every tool part of the
     * newest assistant message into [translator].
     */
    private suspend fun seedRunningTools(sessionId: String, translator: OpenCodeV2EventTranslator) {
        val messages = execute(
            requestBuilder(
                "api/session/${sessionId.encodePath()}/message",
                query("order" to "desc", "limit" to "20"),
            ).get().build(),
        ) { body ->
            json.parseToJsonElement(body).jsonObject.arrOf("data") ?: emptyList()
        }
        val objects = messages.filterIsInstance<JsonObject>()
        // Messages are requested in descending order, so the first assistant message is the
        // newest. If there is none, nothing is seeded.
        val newest = objects.firstOrNull { it.textOf("type") == "assistant" } ?: return
        newest.arrOf("content").orEmpty().forEach { part ->
            val partObject = part as? JsonObject ?: return@forEach
            if (partObject.textOf("type") != "tool") return@forEach
            // Parts without an id are skipped. A missing name is seeded as empty, and a missing
            // state passes a null input.
            val callId = partObject.textOf("id") ?: return@forEach
            val input = (partObject["state"] as? JsonObject)?.get("input")
            translator.seedTool(callId, partObject.textOf("name").orEmpty(), input)
        }
    }

    private suspend fun sendPrompt(sessionId: String, request: PromptRequest) {
        val body = buildJsonObject {
            put("text", request.text)
            if (request.attachments.isNotEmpty()) {
                put("files", buildJsonArray {
                    request.attachments.forEach { attachment ->
                        add(buildJsonObject {
                            put("uri", attachment.url)
                            put("name", attachment.filename)
                            // Each attachment gets a mention spanning 0..0 with @filename as its
                            // text.
                            put("mention", buildJsonObject {
                                put("start", 0)
                                put("end", 0)
                                put("text", "@${attachment.filename}")
                            })
                        })
                    }
                })
            }
            // resume is the inverse of noReply: noReply = true sends resume false.
            put("resume", !request.noReply)
        }
        sendVoid(
            requestBuilder("api/session/${sessionId.encodePath()}/prompt")
                .post(jsonBody(body)),
        )
    }

    private suspend fun sendVoid(request: Request.Builder, client: OkHttpClient = httpClient) {
        withContext(Dispatchers.IO) {
            // The blocking execute runs on the IO dispatcher. The response is closed without its
            // body being read, which releases the connection.
            client.newCall(request.build()).execute().close()
        }
    }

}
