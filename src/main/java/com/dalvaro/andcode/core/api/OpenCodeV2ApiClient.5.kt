/*
 * Wraps the OpenCode V2 HTTP API behind the OpenCodeApi interface. Each call becomes a request
 * path plus a JSON body, and each response is mapped into the app's own types. Requests go through
 * shared helpers (getData, postData, sendVoid, requestBuilder), and path segments are always
 * passed through encodePath. Completing a provider OAuth flow needs an attempt id already recorded
 * in oauthAttempts for that provider.
 */
package com.dalvaro.andcode.core.api

import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.OkHttpClient

// This file is an excerpt of a larger class. It covers the OpenCode V2 calls for commands,
// configuration, providers, OAuth completion, MCP connection and session creation.
class OpenCodeV2ApiClient(
    baseUrl: String,
    password: String?,
    serverInstanceId: String?,
    sseManager: OpenCodeSseManager,
) : OpenCodeApi {
    private val providerAuthHttpClient: OkHttpClient

    // Provider id -> pending OAuth attempt id
    private val oauthAttempts = ConcurrentHashMap<String, String>()

    override suspend fun commands(): List<OpenCodeCommand> = getData<List<V2Command>>("api/command").map { command ->
        OpenCodeCommand(command.name, command.description)
    }

    override suspend fun completeProviderOAuth(providerId: String, method: Int, code: String?): Boolean {
        val attemptId = oauthAttempts[providerId] ?: throw IllegalStateException("OpenCode OAuth attempt was not started")
        val body = buildJsonObject {
            // Null or blank codes are left out, so the body may be an empty object.
            code?.takeIf(String::isNotBlank)?.let { put("code", it) }
        }
        sendVoid(
            requestBuilder("api/integration/${providerId.encodePath()}/connect/oauth/${attemptId.encodePath()}/complete").post(jsonBody(body)),
            providerAuthHttpClient,
        )
        oauthAttempts.remove(providerId)
        return true
    }

    override suspend fun config(): JsonObject {
        val documents = getData<JsonElement>("api/config")
        // Merge the "info" objects of all document entries into one object
        return buildJsonObject {
            (documents as? JsonArray ?: emptyList()).forEach { element ->
                val item = element as? JsonObject ?: return@forEach
                if (item.textOf("type") == "document") {
                    (item["info"] as? JsonObject)?.let { info -> info.forEach { (key, value) -> put(key, value) } }
                }
            }
        }
    }

    override suspend fun configProviders(): List<ConfiguredProvider> {
        val catalog = providers()
        // The default is looked up by provider id and is null when the catalog has no entry for
        // that provider.
        return catalog.all.map { provider ->
            ConfiguredProvider(provider.id, provider.name, catalog.default[provider.id], provider.id in catalog.connected)
        }
    }

    override suspend fun connectMcpServer(serverName: String): Boolean {
        sendVoid(requestBuilder("api/experimental/mcp/${serverName.encodePath()}/connect").post(jsonBody(JsonObject(emptyMap()))))
        return true
    }

    override suspend fun createSession(title: String?, directory: String?): SessionInfo {
        val body = buildJsonObject {
            title?.takeIf(String::isNotBlank)?.let { put("title", it) }
            // The directory is nested, for example {"location":{"directory":"/src"}}.
            directory?.takeIf(String::isNotBlank)?.let { put("location", buildJsonObject { put("directory", it) }) }
        }
        return postData<V2SessionInfo>("api/session", body = body).toSession()
    }
}
