/*
 * The client of the classic (V1) OpenCode HTTP API: JSON over HTTP with Basic auth (user
 * "opencode"), paths relative to the profile's base URL, the directory as a query parameter, and
 * live events as server-sent events on GET event.
 */
package com.dalvaro.andcode.core.api

import com.dalvaro.andcode.data.connection.ConnectionProfile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import okhttp3.Credentials
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import urls.parseBaseUrl
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

/**
 * Talks JSON to the server under paths resolved against `baseUrl`. When `httpClient` is passed it
 * is used as is, so `connectTimeoutMillis`, `readTimeoutMillis` and `configurator` only shape the
 * client this class builds for itself. The provider-sign-in client is derived from whichever
 * client ends up in use.
 */
class OpenCodeApiClient(
    baseUrl: String,
    private val username: String? = null,
    private val password: String? = null,
    connectTimeoutMillis: Long = 5_000,
    readTimeoutMillis: Long = 65_000,
    private val logger: OpenCodeApiLogger? = null,
    configurator: OkHttpClient.Builder.() -> Unit = {},
    httpClient: OkHttpClient? = null,
    json: Json = defaultJson,
) : OpenCodeApi {
    // Uses the profile's URL and credentials with a shared client, so the timeout and configurator
    // defaults of the primary constructor play no part.
    constructor(profile: ConnectionProfile, http: OkHttpClient, json: Json) :
        this(profile.baseUrl, profile.username, profile.password, httpClient = http, json = json)

    // Kept as a property so that the inline decoders below and decodeBoolean parse with the same
    // configuration the caller supplied (by default defaultJson).
    val json: Json = json

    // `configurator` runs after the two timeouts are set, so it can override them or add
    // interceptors before the client is built.
    val httpClient: OkHttpClient = httpClient ?: OkHttpClient.Builder()
        .connectTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS)
        .readTimeout(readTimeoutMillis, TimeUnit.MILLISECONDS)
        .apply(configurator)
        .build()

    /** Provider sign-in waits for the user in a browser, so its calls may take minutes. */
    val providerAuthHttpClient: OkHttpClient = this.httpClient.newBuilder()
        .readTimeout(PROVIDER_AUTH_TIMEOUT_MINUTES, TimeUnit.MINUTES)
        .callTimeout(PROVIDER_AUTH_TIMEOUT_MINUTES, TimeUnit.MINUTES)
        .build()

    // The URL is parsed lazily, so a base URL that parseBaseUrl rejects does not fail the
    // constructor. getOrThrow raises the failure at the first request that needs the URL.
    private val baseUrl: HttpUrl by lazy { parseBaseUrl(baseUrl).getOrThrow() }

    companion object {
        /**
         * Basic-auth user name used whenever `username` is null or blank.
         */
        const val USERNAME = "opencode"
        /**
         * Six minutes for both the read timeout and the whole-call timeout of
         * providerAuthHttpClient, against 65 seconds of read timeout by default.
         */
        private const val PROVIDER_AUTH_TIMEOUT_MINUTES = 6L

        val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

        /**
         * ignoreUnknownKeys lets newer server fields pass, coerceInputValues turns a null or
         * unknown enum value for a non-null field with a default into that default, explicitNulls
         * off leaves null properties out when encoding, and isLenient accepts loosely quoted JSON.
         */
        val defaultJson: Json = Json {
            ignoreUnknownKeys = true
            explicitNulls = false
            coerceInputValues = true
            isLenient = true
        }

        /**
         * Has the same 5-second connect and 65-second read timeouts as the constructor defaults.
         */
        fun defaultHttpClient(profile: ConnectionProfile): OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(65, TimeUnit.SECONDS)
            .build()
    }

    /** A request for [path] below the base URL, with the query pairs that are not null and Basic auth. */
    fun requestBuilder(path: String, queryParameters: List<Pair<String, String>?> = emptyList()): Request.Builder {
        val url = baseUrl.newBuilder(path)?.apply {
            // Null entries are how optional parameters drop out. For example, vcsDiff with
            // contextLines null adds no "context" pair. addQueryParameter percent-encodes names
            // and values.
            queryParameters.filterNotNull().forEach { (name, value) -> addQueryParameter(name, value) }
        }?.build() ?: throw IllegalArgumentException("Invalid OpenCode API path: $path")
        val builder = Request.Builder().url(url).header("Accept", "application/json")
        // The Authorization header is sent only when the password is non-blank. The user falls
        // back to USERNAME, so password "pw" with username null sends the Basic credentials of
        // "opencode:pw".
        password?.takeIf { it.isNotBlank() }?.let {
            builder.header("Authorization", Credentials.basic(username?.takeIf(String::isNotBlank) ?: USERNAME, it))
        }
        return builder
    }

    /** Runs [request] off the main thread and decodes a 2xx body; any other status throws [OpenCodeApiException]. */
    suspend fun <T> execute(request: Request, client: OkHttpClient? = null, decode: (String) -> T): T =
        withContext(Dispatchers.IO) {
            // `client` overrides the default client, which is how provider sign-in gets its longer
            // timeouts. `use` closes the response once requireSuccess has read the body or thrown
            // for a non-2xx status. Decoding then runs on the IO dispatcher from the body string
            // alone.
            val body = (client ?: httpClient).newCall(request).await().use { it.requireSuccess(logger) }
            decode(body)
        }

    /** Encodes one path segment, so ids with "/" or "?" stay one segment. */
    fun encodePath(value: String): String = URLEncoder.encode(value, Charsets.UTF_8.name()).replace("+", "%20")

    // Serializes the element with toString and tags it with the UTF-8 JSON media type.
    fun jsonBody(body: JsonElement): RequestBody = body.toString().toRequestBody(JSON_MEDIA_TYPE)

    // Always returns a list of exactly one entry, which is null when the directory is null or
    // blank. Callers can then append further pairs with `+` and leave the filtering to
    // requestBuilder.
    private fun directoryQuery(directory: String?): List<Pair<String, String>?> =
        listOf(directory?.takeIf { it.isNotBlank() }?.let { "directory" to it })

    // These three helpers pass a null client, so they always use httpClient and never the
    // provider-auth client.
    private suspend fun <T> get(path: String, query: List<Pair<String, String>?>, decode: (String) -> T): T =
        execute(requestBuilder(path, query).get().build(), null, decode)

    private suspend fun <T> post(path: String, body: JsonElement, query: List<Pair<String, String>?> = emptyList(), decode: (String) -> T): T =
        execute(requestBuilder(path, query).post(jsonBody(body)).build(), null, decode)

    private suspend fun <T> patch(path: String, body: JsonElement, query: List<Pair<String, String>?> = emptyList(), decode: (String) -> T): T =
        execute(requestBuilder(path, query).patch(jsonBody(body)).build(), null, decode)

    // Only the id is encoded. `rest` is appended as given, so an id "a/b" with rest "/fork" gives
    // "session/a%2Fb/fork".
    private fun sessionPath(sessionId: String, rest: String = ""): String = "session/${encodePath(sessionId)}$rest"

    // A blank body counts as true. Otherwise the result is false only when the body parses to a
    // primitive whose content is "false". For example, "false" or "\"false\"" gives false, while
    // "true", "{}" or "[]" gives true.
    private fun decodeBoolean(body: String): Boolean =
        body.isBlank() || (json.parseToJsonElement(body) as? JsonPrimitive)?.content != "false"

    override suspend fun health(): OpenCodeHealth = get("global/health", emptyList(), HealthDecoder(this))

    override suspend fun currentProject(directory: String?): OpenCodeProject =
        get("project/current", directoryQuery(directory), CurrentProjectDecoder(this))

    override suspend fun pathInfo(directory: String?): OpenCodePathInfo = get("path", directoryQuery(directory), PathInfoDecoder(this))

    // The `path` pair follows the optional directory pair, so the query reads "directory=…&path=…"
    // or just "path=…".
    override suspend fun files(directory: String, path: String): List<OpenCodeFileNode> =
        get("file", directoryQuery(directory) + ("path" to path), FilesDecoder(this))

    override suspend fun fileContent(directory: String, path: String): OpenCodeFileContent =
        get("file/content", directoryQuery(directory) + ("path" to path), FileContentDecoder(this))

    override suspend fun fileStatus(directory: String): List<OpenCodeFileChange> =
        get("file/status", directoryQuery(directory), FileStatusDecoder(this))

    override suspend fun vcsInfo(directory: String): OpenCodeVcsInfo =
        get("vcs", directoryQuery(directory), VcsInfoDecoder(this))

    // Calls the same "file/status" endpoint as fileStatus but decodes with VcsStatusListDecoder
    // instead of FileStatusDecoder.
    override suspend fun vcsStatus(directory: String): List<OpenCodeFileChange> =
        get("file/status", directoryQuery(directory), VcsStatusListDecoder(this))

    // Sends "mode" always and "context" only when contextLines is non-null. For example, mode
    // "working" and 3 give "mode=working&context=3".
    override suspend fun vcsDiff(directory: String, mode: String, contextLines: Int?): List<OpenCodeFileChange> =
        get("vcs/diff", directoryQuery(directory) + ("mode" to mode) + contextLines?.let { "context" to it.toString() }, VcsDiffListDecoder(this))

    override suspend fun searchText(directory: String, pattern: String): List<OpenCodeSearchMatch> =
        get("find", directoryQuery(directory) + ("pattern" to pattern)) {
            json.decodeFromString(ListSerializer(OpenCodeSearchMatch.serializer()), it)
        }

    // Each optional argument adds a pair only when non-null. For example, dirs=true, type=null and
    // limit=20 add "dirs=true&limit=20" after "query".
    override suspend fun findFiles(directory: String, query: String, dirs: Boolean?, type: String?, limit: Int?): List<String> =
        get(
            "find/file",
            directoryQuery(directory) + ("query" to query) + dirs?.let { "dirs" to it.toString() } +
                type?.let { "type" to it } + limit?.let { "limit" to it.toString() },
            FindFilesDecoder(this),
        )

    override suspend fun projects(directory: String?): List<OpenCodeProject> = get("project", directoryQuery(directory), ProjectsDecoder(this))

    // GET "session" lists sessions of all kinds. Only those whose time.archived is null are kept
    // here, the complement of archivedSessions.
    override suspend fun sessions(directory: String?): List<OpenCodeSession> =
        get("session", directoryQuery(directory), AllProjectSessionsDecoder(this)).filter { it.time.archived == null }

    // Keeps exactly the sessions that sessions() drops: those with a non-null time.archived.
    override suspend fun archivedSessions(directory: String?): List<OpenCodeSession> =
        get("session", directoryQuery(directory), ArchivedSessionsDecoder(this)).filter { it.time.archived != null }

    override suspend fun session(sessionId: String): OpenCodeSession =
        get(sessionPath(sessionId), emptyList()) { json.decodeFromString(OpenCodeSession.serializer(), it) }

    // With a null title the body is the empty object "{}".
    override suspend fun createSession(directory: String?, title: String?): OpenCodeSession =
        post("session", buildJsonObject { title?.let { put("title", it) } }, directoryQuery(directory), CreateSessionDecoder(this))

    override suspend fun renameSession(sessionId: String, title: String, directory: String?): OpenCodeSession =
        patch(sessionPath(sessionId), buildJsonObject { put("title", title) }, directoryQuery(directory)) {
            json.decodeFromString(OpenCodeSession.serializer(), it)
        }

    override suspend fun deleteSession(sessionId: String, directory: String?): Boolean =
        execute(requestBuilder(sessionPath(sessionId), directoryQuery(directory)).delete().build(), null, DeleteSessionDecoder(this))

    // Archiving is a PATCH that stamps time.archived with this device's current clock in epoch
    // milliseconds, not the server's.
    override suspend fun archiveSession(sessionId: String, directory: String?): OpenCodeSession =
        patch(
            sessionPath(sessionId),
            buildJsonObject { putJsonObject("time") { put("archived", System.currentTimeMillis()) } },
            directoryQuery(directory),
            ArchiveSessionDecoder(this),
        )

    // Sends "messageID" only when given, and adds no directory query.
    override suspend fun forkSession(sessionId: String, messageId: String?): OpenCodeSession =
        post(sessionPath(sessionId, "/fork"), buildJsonObject { messageId?.let { put("messageID", it) } }) {
            json.decodeFromString(OpenCodeSession.serializer(), it)
        }

    override suspend fun messages(sessionId: String): List<OpenCodeMessage> = get(sessionPath(sessionId, "/message"), emptyList(), MessagesDecoder(this))

    // Builds the parts array, optional model, agent, system, variant and noReply fields, then
    // posts to "/prompt_async". The text part is always first, even for empty text, and is
    // followed by one file part per attachment in list order.
    override suspend fun promptAsync(sessionId: String, request: PromptRequest) {
        val body = buildJsonObject {
            putJsonArray("parts") {
                add(buildJsonObject { put("type", "text"); put("text", request.text) })
                request.attachments.forEach { attachment ->
                    add(
                        buildJsonObject {
                            put("type", "file")
                            put("mime", attachment.mime)
                            put("filename", attachment.filename)
                            put("url", attachment.url)
                        },
                    )
                }
            }
            // The model object is sent only when both the provider id and the model id are
            // non-blank. With only one of them set, both are left out.
            if (!request.providerId.isNullOrBlank() && !request.modelId.isNullOrBlank()) {
                putJsonObject("model") {
                    put("providerID", request.providerId)
                    put("modelID", request.modelId)
                }
            }
            request.agent?.takeIf { it.isNotBlank() }?.let { put("agent", it) }
            request.system?.takeIf { it.isNotBlank() }?.let { put("system", it) }
            request.variant?.takeIf { it.isNotBlank() }?.let { put("variant", it) }
            // noReply is written only when true, so a false value is carried by the field being
            // absent.
            if (request.noReply) put("noReply", true)
        }
        // The decoder ignores the body, but a non-2xx status still throws from requireSuccess.
        post(sessionPath(sessionId, "/prompt_async"), body) { }
    }

    override suspend fun executeCommand(
        sessionId: String,
        command: String,
        arguments: String,
        agent: String?,
        provider: String?,
        model: String?,
    ) {
        val body = buildJsonObject {
            put("command", command)
            put("arguments", arguments)
            agent?.takeIf { it.isNotBlank() }?.let { put("agent", it) }
            // Unlike promptAsync, the model goes as one "provider/model" string, for example "p/m"
            // for provider "p" and model "m". Both parts must be non-blank.
            if (!provider.isNullOrBlank() && !model.isNullOrBlank()) put("model", "$provider/$model")
        }
        post(sessionPath(sessionId, "/command"), body) { }
    }

    override suspend fun agents(): List<OpenCodeAgent> = get("agent", emptyList(), AgentsDecoder(this))

    override suspend fun commands(): List<OpenCodeCommand> = get("command", emptyList(), CommandsDecoder(this))

    override suspend fun skills(): List<OpenCodeSkill> = get("skill", emptyList(), SkillListDecoder(this))

    override suspend fun providers(): ProviderCatalog = get("provider", emptyList()) { json.decodeFromString(ProviderCatalog.serializer(), it) }

    override suspend fun providerAuthMethods(): Map<String, List<ProviderAuthMethod>> =
        get("provider/auth", emptyList()) {
            json.decodeFromString(MapSerializer(String.serializer(), ListSerializer(ProviderAuthMethod.serializer())), it)
        }

    // `method` is sent as the integer given, and "inputs" is left out when the map is empty. The
    // call goes through providerAuthHttpClient, so it may wait up to six minutes.
    override suspend fun authorizeProvider(providerId: String, method: Int, inputs: Map<String, String>): ProviderAuthAuthorization {
        val body = buildJsonObject {
            put("method", method)
            if (inputs.isNotEmpty()) putJsonObject("inputs") { inputs.forEach { (key, value) -> put(key, value) } }
        }
        // Built by hand rather than through post, because post always uses the default client.
        val request = requestBuilder("provider/${encodePath(providerId)}/oauth/authorize").post(jsonBody(body)).build()
        return execute(request, providerAuthHttpClient, AuthorizeProviderDecoder(this))
    }

    override suspend fun completeProviderOAuth(providerId: String, method: Int, code: String?): Boolean =
        completeProviderOAuthRequest(providerId, method, code)

    override suspend fun configProviders(): List<ConfiguredProvider> =
        get("config/providers", emptyList()) { body ->
            val element = json.parseToJsonElement(body)
            // The server answers {providers, default}; a bare list is taken as it is.
            val list = (element as? JsonObject)?.get("providers") ?: element
            // The chosen element is turned back into a string because the decoder takes text.
            ConfigProvidersDecoder(this)(list.toString())
        }

    // PUTs to "auth/{id}". Extra entries are added after "type" and "key", so an extra named
    // "type" or "key" replaces the value written before it.
    override suspend fun setProviderApiKey(providerId: String, key: String, extra: Map<String, String>): Boolean {
        val body = buildJsonObject {
            put("type", "api")
            put("key", key)
            extra.forEach { (name, value) -> put(name, value) }
        }
        val request = requestBuilder("auth/${encodePath(providerId)}").put(jsonBody(body)).build()
        return execute(request, null, ::decodeBoolean)
    }

    override suspend fun removeProviderAuth(providerId: String): Boolean =
        execute(requestBuilder("auth/${encodePath(providerId)}").delete().build(), null, ::decodeBoolean)

    override suspend fun mcpServers(): List<McpServer> = fetchMcpServers()

    // The empty JSON object gives the POST a body.
    override suspend fun mcpAuth(name: String): McpAuthStart = post("mcp/${encodePath(name)}/auth", JsonObject(emptyMap()), decode = McpAuthDecoder(this))

    override suspend fun mcpAuthCallback(name: String, code: String): McpAuthStatus =
        post("mcp/${encodePath(name)}/auth/callback", buildJsonObject { put("code", code) }, decode = McpAuthCallbackDecoder(this))

    override suspend fun removeMcpAuth(name: String): Boolean =
        execute(requestBuilder("mcp/${encodePath(name)}/auth").delete().build(), null, ::decodeBoolean)

    override suspend fun connectMcpServer(name: String): Boolean =
        post("mcp/${encodePath(name)}/connect", JsonObject(emptyMap()), decode = ConnectMcpServerDecoder(this))

    override suspend fun disconnectMcpServer(name: String): Boolean =
        post("mcp/${encodePath(name)}/disconnect", JsonObject(emptyMap()), decode = DisconnectMcpServerDecoder(this))

    override suspend fun config(): JsonElement = configRequest()

    override suspend fun updateConfig(body: JsonObject): JsonElement = updateConfigRequest(this, body) as JsonElement

    override suspend fun pendingQuestions(directory: String?): List<QuestionRequest> =
        get("question", directoryQuery(directory), PendingQuestionsDecoder(this))

    // Each inner list becomes one JSON array of strings, so [["A"],["B","C"]] is sent as
    // {"answers":[["A"],["B","C"]]}. A blank message is left out.
    override suspend fun answerQuestion(requestId: String, answers: List<List<String>>, message: String?): Boolean {
        val body = buildJsonObject {
            putJsonArray("answers") { answers.forEach { answer -> add(JsonArray(answer.map(::JsonPrimitive))) } }
            message?.takeIf { it.isNotBlank() }?.let { put("message", it) }
        }
        return post("question/${encodePath(requestId)}/reply", body, decode = ::decodeBoolean)
    }

    override suspend fun rejectQuestion(requestId: String, sessionId: String?): Boolean =
        post("question/${encodePath(requestId)}/reject", JsonObject(emptyMap()), decode = ::decodeBoolean)

    override suspend fun addMcpServer(body: JsonObject): Map<String, McpAuthStatus> = post("mcp", body, decode = AddMcpServerDecoder(this))

    override suspend fun sessionDiff(sessionId: String, messageId: String?, directory: String?): List<OpenCodeFileChange> =
        get(sessionPath(sessionId, "/diff"), directoryQuery(directory) + messageId?.let { "messageID" to it }) {
            json.decodeFromString(ListSerializer(OpenCodeFileChange.serializer()), it)
        }

    override suspend fun sessionTodo(sessionId: String, directory: String?): List<OpenCodeTodo> =
        get(sessionPath(sessionId, "/todo"), directoryQuery(directory)) { json.decodeFromString(ListSerializer(OpenCodeTodo.serializer()), it) }

    // "remember" is written only when true.
    override suspend fun respondPermission(sessionId: String, permissionId: String, response: String, remember: Boolean): Boolean =
        post(
            sessionPath(sessionId, "/permissions/${encodePath(permissionId)}"),
            buildJsonObject {
                put("response", response)
                if (remember) put("remember", true)
            },
            decode = ::decodeBoolean,
        )

    override suspend fun deleteMessage(sessionId: String, messageId: String): Boolean =
        execute(requestBuilder(sessionPath(sessionId, "/message/${encodePath(messageId)}")).delete().build(), null, DeleteMessageDecoder(this))

    override suspend fun abortSession(sessionId: String): Boolean = post(sessionPath(sessionId, "/abort"), JsonObject(emptyMap()), decode = AbortSessionDecoder(this))

    override suspend fun summarizeSession(sessionId: String, providerId: String, modelId: String): Boolean =
        post(
            sessionPath(sessionId, "/summarize"),
            buildJsonObject {
                put("providerID", providerId)
                put("modelID", modelId)
            },
            decode = { SummarizeSessionDecoder(this)(it) as Boolean },
        )

    // channelFlow is cold, so each collector starts its own singleEventStreamJob on the "event"
    // path. Cancelling the collection ends that stream.
    override fun events(): Flow<OpenCodeEvent> = channelFlow { singleEventStreamJob(this@OpenCodeApiClient, "event") }
}
