/*
 * Implements the OpenCode API against the server's "api/..." endpoints and turns their payloads
 * into the shared model types the rest of the app uses. MCP OAuth and connect/disconnect calls are
 * handed to a wrapped OpenCodeApiClient built from the same settings. Question and auth forms are
 * looked up, answered or rejected, and then dropped from the form registry. Starting a provider
 * OAuth flow records the returned attempt id per project. Events come only from a flow passed in
 * at construction, not from a connection opened here.
 */
package com.dalvaro.andcode.core.api

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put
import okhttp3.OkHttpClient

internal class OpenCodeV2ApiClient(
    baseUrl: String,
    username: String? = null,
    password: String? = null,
    connectTimeoutMillis: Long = 5_000,
    readTimeoutMillis: Long = 65_000,
    private val events: Flow<OpenCodeEvent>? = null,
    private val logger: OpenCodeApiLogger? = null,
    configurator: OkHttpClient.Builder.() -> Unit = {},
) : OpenCodeApi {

    // Receives the same URL, credentials, timeouts, logger and configurator, so delegated MCP
    // calls reach the same server with the same settings.
    private val v1 = OpenCodeApiClient(baseUrl, username, password, connectTimeoutMillis, readTimeoutMillis, logger, configurator)

    // A trailing slash is added when missing, so relative paths such as "api/agent" can be
    // appended directly.
    private val baseUrl = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"

    // Answering or rejecting a form removes it from this registry by its id.
    internal val formRegistry = OpenCodeV2FormRegistry()

    // Maps a project id to the attemptID from its latest authorizeProvider call, and a later call
    // for the same project overwrites it. A concurrent map is used because suspend calls may run
    // in parallel.
    private val oauthAttempts = ConcurrentHashMap<String, String>()

    // Each collection re-collects the injected flow. When no flow was given, it completes without
    // emitting. The 512-slot buffer lets the source run ahead of a slow collector.
    private fun singleEventStream(): Flow<OpenCodeEvent> =
        flow { events?.let { emitAll(it) } }.buffer(512)

    // An unknown or null mode falls back to "working": "branch" passes through, while null or
    // "session" becomes "working".
    private fun v2DiffMode(mode: String?): String =
        mode?.takeIf { it in V2_DIFF_MODES } ?: "working"

    override suspend fun authMethods(projectId: String): List<ProviderAuthMethod> =
        integrationAuthMethods(projectId)

    override suspend fun oauthCallback(
        projectId: String,
        methodIndex: Int,
        code: String?,
    ): Boolean {
        // The method must have an id (otherwise an IllegalStateException) and be of type "oauth"
        // (otherwise an IllegalArgumentException).
        val method = authMethodAt(projectId, methodIndex)
        val methodId = method.id ?: error("OpenCode OAuth method has no id")
        require(method.type == "oauth") { "OpenCode auth method $methodIndex is not OAuth" }

        val params = buildJsonObject {
            put("methodID", methodId)
            // A null or blank code sends only methodID, with no "answer" key.
            if (!code.isNullOrBlank()) {
                val answer = answerFor(method.form, mapOf("code" to code))
                if (answer != null) put("answer", answer)
            }
        }
        val response = postData<JsonElement>("api/integration/${encodePath(projectId)}/callback", params)
        // Returns true only for a JSON string exactly equal to "Authorization successful". An
        // object or any other text gives false.
        return response is JsonPrimitive && response.content == "Authorization successful"
    }

    override suspend fun answerQuestion(projectId: String?, answers: List<List<String>>, requestID: String): Boolean {
        val form = form(projectId, requestID)
        val answerObject = buildJsonObject {
            // Answers match fields by position. With fields [a, b] and answers [["x"]], only a is
            // sent, because b's missing entry becomes an empty list and is skipped.
            form.fields.forEachIndexed { index, field ->
                val value = answers.getOrNull(index).orEmpty()
                if (value.isNotEmpty()) put(field.key, answerValue(field, value))
            }
        }
        sendVoid(
            requestBuilder("api/session/${encodePath(form.sessionId)}/form/${encodePath(form.id)}/reply")
                .post(jsonBody(buildJsonObject { put("answer", answerObject) })),
        )
        // Reached only if sendVoid returns normally, so a thrown failure leaves the form
        // registered for another try.
        formRegistry.forget(form.id)
        return true
    }

    override suspend fun rejectQuestion(projectId: String?, requestID: String): Boolean {
        val form = form(projectId, requestID)
        postVoid("api/session/${encodePath(form.sessionId)}/form/${encodePath(form.id)}/reject")
        formRegistry.forget(form.id)
        return true
    }

    override suspend fun archiveSession(sessionId: String, projectId: String?): OpenCodeSession {
        // Reads the existing metadata first so that the patch keeps other keys. Map plus replaces
        // any earlier "andcode.archivedAt" with the current time in milliseconds.
        val current = rawSession(sessionId).metadata.orEmpty()
        val metadata = JsonObject(current + ("andcode.archivedAt" to JsonPrimitive(System.currentTimeMillis())))
        sendVoid(
            requestBuilder("api/session/${encodePath(sessionId)}")
                .patch(jsonBody(buildJsonObject { put("metadata", metadata) })),
        )
        // Fetched again so the caller sees the server's state after the patch.
        return session(sessionId)
    }

    // Fetches every session and keeps those whose archived time is set.
    override suspend fun archivedSessions(projectId: String): List<OpenCodeSession> =
        allSessions(projectId).filter { it.time.archived != null }

    override suspend fun authorizeProvider(projectId: String, methodIndex: Int, inputs: Map<String, String>): ProviderAuthAuthorization {
        val method = authMethodAt(projectId, methodIndex)
        val methodId = method.id ?: error("OpenCode OAuth method has no id")
        require(method.type == "oauth") { "OpenCode auth method $methodIndex is not OAuth" }
        val params = buildJsonObject {
            put("methodID", methodId)
            val answer = answerFor(method.form, inputs)
            if (answer != null) put("answer", answer)
        }
        // The attempt id is kept per project, replacing any earlier one.
        val attempt: V2OAuthAttempt = postData("api/integration/${encodePath(projectId)}/connect/oauth", params)
        oauthAttempts[projectId] = attempt.attemptID
        return ProviderAuthAuthorization(attempt.url, attempt.mode, attempt.instructions)
    }

    // Only agents with hidden explicitly true are dropped. A null hidden flag counts as visible.
    override suspend fun agents(): List<OpenCodeAgent> =
        getData<List<V2Agent>>("api/agent").filter { it.hidden != true }.map { OpenCodeAgent(it.id, it.description, it.mode) }

    override suspend fun mcpServers(): List<McpServer> =
        withContext(Dispatchers.IO) { get("api/mcp-server", ListSerializer(V2McpServer.serializer())).map { McpServer(it.id) } }

    override suspend fun addMcpServer(server: JsonObject): McpServer {
        // The name is required. The config is the "config" entry if present, otherwise the whole
        // object minus "name": for example, {"name":"x","command":["y"]} sends config
        // {"command":["y"]}.
        val name = (server["name"] as? JsonPrimitive)?.contentOrNull ?: error("MCP server name is missing")
        val config = server["config"] ?: JsonObject(server.filterKeys { it != "name" })
        sendVoid(
            requestBuilder("api/experimental/mcp/${encodePath(name)}")
                .put(jsonBody(buildJsonObject { put("config", config) })),
        )
        return McpServer(name)
    }

    // Always empty, whatever the server holds.
    override suspend fun mcpStatus(): Map<String, McpStatus> = emptyMap()

    override suspend fun startMcpOAuth(projectId: String, name: String): OAuthAuthorization =
        v1.startMcpOAuth(projectId, name)

    override suspend fun completeMcpOAuth(projectId: String, name: String, code: String): McpStatusInfo =
        v1.completeMcpOAuth(projectId, name, code)

    override suspend fun connectMcp(projectId: String, name: String): Boolean =
        v1.connectMcp(projectId, name)

    override suspend fun disconnectMcp(projectId: String, name: String): Boolean =
        v1.disconnectMcp(projectId, name)

    override suspend fun abortSession(sessionId: String): Boolean {
        return withContext(Dispatchers.IO) {
            // Posts an empty JSON object. use closes the response, and the result is true when
            // requireSuccess returns non-null.
            client.newCall(requestBuilder("api/session/${encodePath(sessionId)}/interrupt").post(jsonBody(buildJsonObject { })).build()).await().use {
                it.requireSuccess(logger)
            } != null
        }
    }

    override suspend fun renameSession(projectId: String?, sessionId: String, title: String): OpenCodeSession {
        // The new title is sent under the "name" key.
        patchVoid("api/session/${encodePath(sessionId)}") { put("name", title) }
        return session(sessionId)
    }

    // The scope passes through v2DiffMode, so an unsupported value asks for the "working" diff.
    override suspend fun diff(projectId: String?, sessionId: String, scope: String): OpenCodeSessionDiff =
        V2SessionDiff.serializer().read("api/session/${encodePath(sessionId)}/diff?mode=${v2DiffMode(scope)}", projectId).toV1(sessionId)

    override suspend fun messageDiff(projectId: String?, sessionId: String, messageId: String): OpenCodeSessionDiff =
        V2Snapshot.serializer().read("api/session/${encodePath(sessionId)}/snapshot/${encodePath(messageId)}", projectId).toV1(sessionId)

    override suspend fun commands(projectId: String): List<OpenCodeCommand> =
        withContext(Dispatchers.IO) {
            get("api/command", ListSerializer(V2Command.serializer()), projectId)
                .map { OpenCodeCommand(name = it.id, description = it.description, template = it.prompt.orEmpty(), source = it.source) }
        }

    // The project ids are ignored, and every caller gets the same injected stream.
    override fun events(projectIds: List<String>): Flow<OpenCodeEvent> = singleEventStream()

    companion object {
        // The only diff modes forwarded as given.
        private val V2_DIFF_MODES = setOf("last-prompt", "branch", "turn", "working")
    }
}

/**
 * V2OAuthAttempt carries the server's attempt id plus the URL, mode and optional instructions
 * passed back to the caller.
 */
@Serializable private data class V2OAuthAttempt(val attemptID: String, val url: String, val mode: String, val instructions: String? = null)
/**
 * Defaults let entries without counts or status still decode, with additions and deletions read as
 * zero.
 */
@Serializable private data class V2SessionDiff(val file: String, val patch: String, val additions: Long = 0, val deletions: Long = 0, val status: String? = null)
/**
 * An absent files list decodes as an empty snapshot.
 */
@Serializable private data class V2Snapshot(val sessionID: String = "", val files: List<V2SnapshotFile> = emptyList())
@Serializable private data class V2SnapshotFile(val file: String, val patch: String, val additions: Long = 0, val deletions: Long = 0, val status: String? = null)
