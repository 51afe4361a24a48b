/*
 * Implements OpenCodeApi over the OpenCode V2 REST endpoints, building requests against a base URL
 * taken from the connection profile and decoding JSON replies with the shared Json instance. Reads
 * suspend on the call and writes go through sendVoid, and every response passes through
 * parseResponse. Failures become short messages that never echo bodies for auth errors. Auth
 * methods per provider and open question forms are looked up lazily and reused, so a caller
 * resolves them by provider id or request id before acting on them.
 */
/*
 * Reads and posts JSON against a versioned HTTP API: each call runs on the IO dispatcher, builds a
 * request from a path and a filtered query list, runs it through executeRead and decodes the body
 * with the shared Json instance. Listing endpoints are walked through pagedElements, which follows
 * each page's next cursor, and pagedList decodes the gathered elements into typed lists. Failed
 * responses become OpenCodeApiException, with a flag marking integration and credential paths
 * passed to the error formatter. Forms fetched for a directory are recorded in the form registry
 * before they are returned.
 */
/*
 * Talks to an OpenCode server's HTTP API for one connection profile, implementing OpenCodeApi over
 * OkHttp. Every call starts in requestBuilder, which resolves the path against baseUrl and adds
 * query parameters and optional Basic credentials. sendVoid then runs the request on the IO
 * dispatcher. reconcile turns the server's current pending state into OpenCodeEvent values so a
 * caller's event stream can catch up, and hands the tool parts of active sessions to the
 * translator for later events.
 */
/*
 * Implements the OpenCode API against the server's "api/..." endpoints and turns their payloads
 * into the shared model types the rest of the app uses. MCP OAuth and connect/disconnect calls are
 * handed to a wrapped OpenCodeApiClient built from the same settings. Question and auth forms are
 * looked up, answered or rejected, and then dropped from the form registry. Starting a provider
 * OAuth flow records the returned attempt id per project. Events come only from a flow passed in
 * at construction, not from a connection opened here.
 */
/*
 * Wraps the OpenCode V2 HTTP API behind the OpenCodeApi interface. Each call becomes a request
 * path plus a JSON body, and each response is mapped into the app's own types. Requests go through
 * shared helpers (getData, postData, sendVoid, requestBuilder), and path segments are always
 * passed through encodePath. Completing a provider OAuth flow needs an attempt id already recorded
 * in oauthAttempts for that provider.
 */
/*
 * Serves project lookup, session deletion, server disconnect, an event stream and command
 * execution over HTTP, building each request from a relative path and either mapping the reply or
 * discarding it. The event stream is a flow that reopens itself after failures. Command execution
 * and session deletion share a map of per-session mutexes, so the steps of one command for a
 * session finish before the next command for that session begins, and deleting a session drops its
 * lock.
 */
/*
 * Implements OpenCodeApi as REST calls made through the given OkHttpClient, with each blocking
 * call wrapped in withContext(Dispatchers.IO). Each method builds a request from a path under api/
 * plus query pairs, runs it, and decodes the JSON text into V2 types. It then maps those onto the
 * shared model types after leaving the IO context. The client is the only state held, so calls are
 * independent and need no order.
 */
/*
 * Adapts server read endpoints to the OpenCodeApi domain types. Each call runs its read on the IO
 * dispatcher and decodes the response body with the injected json into V2 types. It then maps
 * those types onto the shared models. That json instance is the only state held, and it is also
 * passed into message conversion.
 */
/*
 * Turns integration data into the OpenCodeApi auth-method map and sends prompts one session at a
 * time. providerAuthMethods keeps each integration's supported, representable methods in
 * integrationMethods. promptAsync takes that session's mutex, then applies the agent, then the
 * model, then sends the prompt.
 */
/*
 * Implements OpenCodeApi over REST by merging the provider, model, integration and default-model
 * endpoints into one catalog, and by deleting forms and credentials. rejectQuestion looks up the
 * form through form(), deletes it, then drops it from formRegistry. All requests go through
 * getData, sendVoid and requestBuilder.
 */
/*
 * Implements the OpenCode API by calling the server's v2 HTTP routes under api/, with each id
 * path-encoded and request bodies sent as JSON. Write calls send their request and then either
 * fetch state again, as renaming does, or return true. Some operations return an empty list or
 * throw instead of contacting the server. Integration methods for each provider are held in a
 * concurrent map, which key setup reads.
 */
/*
 * Serves session unarchiving and version-control queries for a V2 OpenCode server. Each read
 * builds a path and a location query from the session id, runs `executeRead` on the IO dispatcher,
 * and decodes the body into V2 models that are then mapped to the shared types. Unarchiving sends
 * a patch and then reads the session back to confirm the change. Config updates are always
 * refused.
 */
/*
 * Gathers every item of a cursor-paged list endpoint into one list, reading the pages one after
 * another on Dispatchers.IO.
 */
/*
 * Sends a JSON object as a POST body on Dispatchers.IO and decodes the reply through
 * PostDataBodyReader, which is handed to executeRead as the body callback.
 */
/*
 * Converts v2 API replies into the flat models used elsewhere in the client: form answers, auth
 * prompts, models, sessions, permission requests, messages and file changes. Message events stay
 * as loose JsonObjects and are read through the textOf, objOf, arrOf, longOf and doubleOf helpers,
 * which return null for a missing or mistyped key instead of throwing. toMessages picks a builder
 * by event type, and the assistant builder splits content blocks into text, reasoning and tool
 * parts. Auth forms are decoded by authFieldsOrNull on every call; toAuthMethod turns a decode
 * failure into zero prompts, so callers should check representable first.
 */
package com.dalvaro.andcode.core.api

import com.dalvaro.andcode.data.connection.ConnectionProfile
import java.net.URLEncoder
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.serializer
import okhttp3.Credentials
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull
import urls.parseBaseUrl

class OpenCodeV2ApiClient(
    private val profile: ConnectionProfile,
    internal val httpClient: OkHttpClient = OpenCodeApiClient.defaultHttpClient(profile),
    internal val json: Json = OpenCodeApiClient.defaultJson,
    internal val formRegistry: OpenCodeV2FormRegistry = OpenCodeV2FormRegistry(),
) : OpenCodeApi {
    companion object {
        const val USERNAME = "opencode"
        private const val SESSIONS_PATH = "api/session"
        private const val EVENT_PATH = "api/event"
        private const val PAGE_LIMIT = "200"
        private const val MAX_PAGES = 100
        private const val EVENT_BUFFER_CAPACITY = 512
        private const val MAX_ERROR_BODY_CHARS = 240
        private const val MCP_AUTH_UNSUPPORTED = "OpenCode V2 does not expose MCP OAuth over REST"
        private const val PROVIDER_AUTH_TIMEOUT_MINUTES = 6L
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
        private val V2_DIFF_MODES = setOf("working", "branch", "committed")
        private val TEXT_MIME_TYPES = setOf(
            "application/json",
            "application/xml",
            "application/javascript",
            "application/typescript",
            "application/yaml",
            "application/toml",
            "application/x-sh",
            "application/sql",
        )
    }

    /**
     * Lazy, so a malformed profile URL throws from getOrThrow on the first request rather than
     * when the client is constructed.
     */
    private val baseUrl by lazy {
        parseBaseUrl(profile.baseUrl).getOrThrow()
    }
    /**
     * Copies every setting of httpClient but allows six minutes for reads and for the whole call,
     * so provider auth calls can wait longer than normal requests.
     */
    private val providerAuthHttpClient = httpClient.newBuilder()
        .readTimeout(PROVIDER_AUTH_TIMEOUT_MINUTES, TimeUnit.MINUTES)
        .callTimeout(PROVIDER_AUTH_TIMEOUT_MINUTES, TimeUnit.MINUTES)
        .build()
    /**
     * ConcurrentHashMap lets coroutines on different threads share these maps without extra
     * locking.
     */
    private val sessionLocks = ConcurrentHashMap<String, Mutex>()
    /**
     * Filled by authMethodAt, keyed by provider id.
     */
    private val integrationMethods = ConcurrentHashMap<String, List<V2IntegrationMethod>>()

    // Maps a provider id to the attemptID from its latest authorizeProvider call, and a later call
    // for the same provider overwrites it. A concurrent map is used because suspend calls may run
    // in parallel.
    private val oauthAttempts = ConcurrentHashMap<String, String>()

    /**
     * Requests pages of up to 200 sessions, newest first, and decodes each element as
     * V2SessionInfo before converting it to the shared Session model.
     */
    private suspend fun allSessions(
        directory: String?,
    ): List<OpenCodeSession> = pagedElements(
        path = SESSIONS_PATH,
        query = query(
            "directory" to directory,
            "order" to "desc",
            "limit" to PAGE_LIMIT,
        ),
    ).map { element ->
        json.decodeFromJsonElement(V2SessionInfo.serializer(), element)
    }.map { it.toSession() }

    private suspend fun applyModel(
        sessionId: String,
        providerId: String?,
        modelId: String?,
        variant: String?,
    ) {
        // Either id missing makes this a silent no-op, and a blank variant is left out of the
        // payload.
        if (providerId.isNullOrBlank() || modelId.isNullOrBlank()) return
        val payload = buildJsonObject {
            put("model", buildJsonObject {
                put("id", modelId)
                put("providerID", providerId)
                variant?.takeIf(String::isNotBlank)?.let { put("variant", it) }
            })
        }
        sendVoid(requestBuilder("$SESSIONS_PATH/${sessionId.encodePath()}/model").post(jsonBody(payload)))
    }

    private suspend fun applyAgent(sessionId: String, agent: String) {
        sendVoid(
            requestBuilder("$SESSIONS_PATH/${sessionId.encodePath()}/agent").post(
                jsonBody(buildJsonObject { put("agent", agent) }),
            ),
        )
    }

    /**
     * The first lookup fetches integrations, keeps only supported and representable methods, and
     * caches that list, so methodIndex counts positions in the filtered list. An empty filtered
     * list is cached too, and every index then fails with the second exception.
     */
    private suspend fun authMethodAt(providerId: String, methodIndex: Int): V2IntegrationMethod {
        val available = integrationMethods[providerId] ?: integrations()
            .firstOrNull { it.id == providerId }
            ?.methods
            ?.filter { it.isSupportedAuthMethod() && it.representable(json) }
            ?.also { integrationMethods[providerId] = it }
            ?: throw IllegalArgumentException("OpenCode provider $providerId has no auth methods")
        return available.getOrNull(methodIndex)
            ?: throw IllegalArgumentException("OpenCode provider $providerId has no auth method $methodIndex")
    }

    /**
     * Doubles from 500 ms with the exponent capped at 5: attempt 0 gives 500, 3 gives 4000, and 5
     * or more gives 16000, which is clamped to 15000.
     */
    private fun backoffMillis(attempt: Long): Long =
        (500L * (1L shl attempt.toInt().coerceAtMost(5))).coerceAtMost(15_000L)

    // Escapes only the characters that would otherwise end or split a single path segment.
    private fun String.encodePath(): String =
        replace("/", "%2F").replace("?", "%3F").replace("#", "%23")

    internal fun encodePath(value: String): String = value.encodePath()

    /**
     * Trims outer slashes and form-encodes each segment, then swaps the resulting plus signs for
     * %20. For example, "/src/my file.kt/" becomes "src/my%20file.kt". A literal plus is already
     * %2B, so it is unaffected.
     */
    private fun String.encodeRelativePath(): String =
        trim('/').split('/').joinToString("/") { segment ->
            URLEncoder.encode(segment, Charsets.UTF_8.name()).replace("+", "%20")
        }

    /**
     * Blocks the calling thread, and use closes the response once parse returns or throws.
     */
    internal fun <T> execute(request: Request, client: OkHttpClient = httpClient, parse: (String) -> T): T =
        client.newCall(request).execute().use { parseResponse(request, it, parse) }

    /**
     * Suspends on the call instead of blocking, and still closes the response after parsing.
     */
    internal suspend fun <T> executeRead(
        request: Request,
        client: OkHttpClient = httpClient,
        reader: (String) -> T,
    ): T = client.newCall(request).await().use { response ->
        parseResponse(request, response, reader)
    }

    /**
     * Checks the local registry first and only then asks the server for the session's pending
     * forms. If neither has the id, it reports a 404.
     */
    private suspend fun form(requestId: String, sessionId: String?): V2Form =
        formRegistry[requestId]
            ?: pendingForms(sessionId).firstOrNull { it.id == requestId }
            ?: throw OpenCodeApiException(404, "OpenCode question was not found")

    /**
     * Joins the first three non-empty trimmed body lines with spaces, then cuts the result to 240
     * characters.
     */
    private fun formatHttpError(status: Int, body: String, redacted: Boolean): String {
        if (redacted || status == 401 || status == 403) return "OpenCode request failed (HTTP $status)"
        val text = body.lineSequence()
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .take(3)
            .joinToString(" ")
            .take(MAX_ERROR_BODY_CHARS)
        return if (text.isBlank()) "OpenCode request failed (HTTP $status)" else "OpenCode request failed (HTTP $status): $text"
    }

    /**
     * Reified T is needed so serializer<T>() can build the envelope serializer. Decoding runs on
     * the IO dispatcher, and a null data field raises IllegalStateException.
     */
    private suspend inline fun <reified T> getData(
        path: String,
        query: List<Pair<String, String>> = emptyList(),
    ): T = withContext(Dispatchers.IO) {
        val envelope = json.decodeFromJsonElement(V2DataEnvelope.serializer(serializer<T>()), getElement(path, query))
        envelope.data() ?: error("OpenCode V2 response did not include data")
    }

    private suspend fun getElement(path: String, query: List<Pair<String, String>>): JsonElement =
        executeRead(get(path, query)) { body -> json.parseToJsonElement(body) }

    private fun get(path: String, query: List<Pair<String, String>>): Request = requestBuilder(path, query).get().build()

    private fun request(path: String, query: List<Pair<String, String>>): Request = get(path, query)

    private fun buildRequest(path: String, query: List<Pair<String, String>>): Request = get(path, query)

    private suspend fun Request.Builder.sendVoid() = sendVoid(this)

    /**
     * Fetches newest first in pages of 200, then asReversed turns the combined list into a
     * reversed view, so callers get oldest first.
     */
    private suspend fun messagePages(sessionId: String): List<JsonElement> =
        pagedElements("api/session/${encodePath(sessionId)}/message", query("order" to "desc", "limit" to "200")).asReversed()

    private suspend fun rawSession(sessionId: String): V2SessionInfo {
        val path = "api/session/${encodePath(sessionId)}"
        return withContext(Dispatchers.IO) {
            executeRead(buildRequest(path, emptyList()), reader = RawSessionBodyDecoder(this@OpenCodeV2ApiClient))
        }
    }

    /**
     * Each decoded form goes to formRegistry.remember before the list is returned, so the registry
     * holds every form a caller sees.
     */
    private suspend fun pendingForms(directory: String?): List<V2Form> {
        val forms = withContext(Dispatchers.IO) {
            executeRead(buildRequest("api/form", locationQuery(directory)), reader = PendingFormsBodyDecoder(this@OpenCodeV2ApiClient))
        }
        forms.forEach(formRegistry::remember)
        return forms
    }

    private suspend fun integrations(): List<V2Integration> =
        withContext(Dispatchers.IO) {
            executeRead(buildRequest("api/integration", emptyList()), reader = IntegrationsResponseParser(this@OpenCodeV2ApiClient))
        }

    // Drops every pair whose value is null or blank.
    private fun query(vararg values: Pair<String, String?>): List<Pair<String, String>> =
        values.mapNotNull { (name, value) -> value?.takeIf { it.isNotBlank() }?.let { name to it } }

    /**
     * A blank directory is dropped by query, so the request then has no location filter.
     */
    private fun locationQuery(directory: String?): List<Pair<String, String>> =
        query("location[directory]" to directory)

    /**
     * Collects the `data` arrays of every page, following `cursor.next` until it is
     *  missing, repeats an earlier cursor, or 100 pages have been read.
     */
    private suspend fun pagedElements(
        path: String,
        query: List<Pair<String, String>> = emptyList(),
    ): List<JsonElement> = withContext(Dispatchers.IO) {
        val out = mutableListOf<JsonElement>()
        val seenCursors = HashSet<String>()
        var cursor: String? = null
        for (i in 0..99) {
            // The first page uses query as given; later pages drop any order pair and add the cursor
            // instead.
            val page = executeRead(requestBuilder(path, if (cursor == null) query else query.filterNot { it.first == "order" }.plus("cursor" to cursor)).build()) { body ->
                json.parseToJsonElement(body).jsonObject
            }
            out.addAll(page.arrOf("data").orEmpty())
            // HashSet.add returns false for a repeat, so the cursors a, b, a end the loop after the
            // third page.
            cursor = page.objOf("cursor")?.textOf("next")?.takeIf { seenCursors.add(it) }
            if (cursor == null) return@withContext out
        }
        out
    }

    private suspend inline fun <reified T> pagedList(
        urlPath: String,
        query: List<Pair<String, String>> = emptyList(),
    ): List<T> = pagedElements(urlPath, query).map { json.decodeFromJsonElement<T>(it) }

    /**
     * POSTs [body] as JSON to [path] and decodes the `data` field of the
     *  `{ data: ... }` envelope as [T].
     */
    private suspend inline fun <reified T> postData(
        path: String,
        body: JsonObject,
        query: List<Pair<String, String>> = emptyList(),
    ): T =
        withContext(Dispatchers.IO) {
            val request = requestBuilder(path, query).post(jsonBody(body)).build()
            // Being inline with a reified T lets the serializer be looked up at each call site from
            // json's serializersModule, so contextual serializers registered there are used.
            val reader = PostDataBodyReader(this@OpenCodeV2ApiClient, json.serializersModule.serializer<T>())
            executeRead(request) { raw -> reader(raw) }
        }

    private inline fun <T> parseResponse(
        request: Request,
        response: Response,
        parse: (String) -> T,
    ): T {
        // The body is read before the status check so the error text can include it; a missing
        // body becomes an empty string, and parse runs only for 2xx codes.
        val raw = response.body?.string().orEmpty()
        if (!response.isSuccessful) {
            throw OpenCodeApiException(
                response.code,
                formatHttpError(response.code, raw, request.isSensitive()),
            )
        }
        return parse(raw)
    }

    private fun Request.isSensitive(): Boolean {
        val path = url.encodedPath
        // Matching uses the encoded path, so the prefixes carry a leading slash.
        return path.startsWith("/api/integration") || path.startsWith("/api/credential")
    }

    /**
     * With no type or octet-stream, the bytes count as text only when none is zero, so an empty
     * array counts as text. Otherwise the type string is compared as given, so parameters such as
     * a charset must be stripped for set lookups to match.
     */
    private fun isTextual(contentType: String?, bytes: ByteArray): Boolean {
        if (contentType == null || contentType == "application/octet-stream") return bytes.none { it == 0.toByte() }
        return contentType.startsWith("text/") ||
            contentType in TEXT_MIME_TYPES ||
            contentType.endsWith("+json") ||
            contentType.endsWith("+xml")
    }

    /**
     * toString on a JsonElement yields compact JSON text.
     */
    internal fun jsonBody(element: JsonElement): RequestBody =
        element.toString().toRequestBody(JSON_MEDIA_TYPE)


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
            // The blocking execute runs on the IO dispatcher. The response goes through
            // parseResponse, so a failed status throws, and use closes it afterwards.
            val built = request.build()
            client.newCall(built).execute().use { parseResponse(built, it) { } }
        }
    }


    // Each collection opens one connection to the event stream. The 512-slot buffer lets the
    // source run ahead of a slow collector.
    private fun singleEventStream(): Flow<OpenCodeEvent> =
        channelFlow { eventStream(this) }.buffer(EVENT_BUFFER_CAPACITY)

    // An unknown or null mode falls back to "working": "branch" passes through, while null or
    // "session" becomes "working".
    private fun v2DiffMode(mode: String?): String =
        mode?.takeIf { it in V2_DIFF_MODES } ?: "working"

    override suspend fun answerQuestion(requestId: String, answers: List<List<String>>, message: String?): Boolean {
        val form = form(requestId, null)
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
    override suspend fun archivedSessions(projectId: String?): List<OpenCodeSession> =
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

    override suspend fun addMcpServer(server: JsonObject): Map<String, McpAuthStatus> {
        // The name is required. The config is the "config" entry if present, otherwise the whole
        // object minus "name": for example, {"name":"x","command":["y"]} sends config
        // {"command":["y"]}.
        val name = (server["name"] as? JsonPrimitive)?.contentOrNull ?: error("MCP server name is missing")
        val config = server["config"] ?: JsonObject(server.filterKeys { it != "name" })
        sendVoid(
            requestBuilder("api/experimental/mcp/${encodePath(name)}")
                .put(jsonBody(buildJsonObject { put("config", config) })),
        )
        return mcpServers().filter { it.name == name }.associate { it.name to McpAuthStatus(it.status ?: "unknown", it.error) }
    }

    override suspend fun abortSession(sessionId: String): Boolean = AbortSessionAction(this, sessionId)()

    override suspend fun commands(): List<OpenCodeCommand> = getData<List<V2Command>>("api/command").map {
        OpenCodeCommand(name = it.id, description = it.description, template = it.prompt.orEmpty(), source = it.source)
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

    override suspend fun createSession(directory: String?, title: String?): OpenCodeSession {
        val body = buildJsonObject {
            title?.takeIf(String::isNotBlank)?.let { put("title", it) }
            // The directory is nested, for example {"location":{"directory":"/src"}}.
            directory?.takeIf(String::isNotBlank)?.let { put("location", buildJsonObject { put("directory", it) }) }
        }
        return postData<V2SessionInfo>("api/session", body = body).toSession()
    }

    override suspend fun currentProject(workspaceId: String?): OpenCodeProject {
        val query = locationQuery(workspaceId)
        return withContext(Dispatchers.IO) {
            val request = requestBuilder("api/location", query).get().build()
            // When the location has no project, the result falls back to id "global" and to the
            // location's directory as its path.
            executeRead(request, reader = CurrentProjectResponseParser(this@OpenCodeV2ApiClient))
        }.let { location ->
            OpenCodeProject(
                location.project?.id ?: "global",
                location.project?.canonical ?: location.directory,
            )
        }
    }

    override suspend fun deleteMessage(sessionId: String, messageId: String): Boolean {
        throw UnsupportedOperationException("OpenCode V2 cannot delete messages")
    }

    override suspend fun deleteSession(sessionId: String, workspaceId: String?): Boolean {
        val request = requestBuilder("api/session/" + encodePath(sessionId)).delete()
        sendVoid(request)
        // The lock is removed only after sendVoid returns, so if the delete throws, the mutex
        // stays and true is never returned.
        sessionLocks.remove(sessionId)
        return true
    }

    override suspend fun disconnectMcpServer(name: String): Boolean {
        val request = requestBuilder("api/experimental/mcp/" + encodePath(name) + "/disconnect")
            .post(jsonBody(JsonObject(emptyMap())))
        sendVoid(request)
        return true
    }

    // Client errors (status below 500) end the stream; other failures retry after a backoff delay.
    override fun events(): Flow<OpenCodeEvent> = flow {
        // Each retry collects this block again and opens a fresh stream; attempt starts at 0, so
        // the first delay is backoffMillis(0).
        emitAll(singleEventStream())
    }.retryWhen { cause, attempt ->
        if (cause is OpenCodeApiException && cause.statusCode < 500) {
            false
        } else {
            delay(backoffMillis(attempt))
            true
        }
    }

    override suspend fun executeCommand(
        sessionId: String,
        command: String,
        arguments: String,
        agent: String?,
        provider: String?,
        model: String?,
    ) {
        // ConcurrentMap.getOrPut relies on putIfAbsent, so callers that race here still end up
        // locking the same Mutex.
        sessionLocks.getOrPut(sessionId) { Mutex() }.withLock {
            // A null or blank agent id skips applyAgent and leaves the agent unchanged.
            agent?.takeUnless(String::isBlank)?.let { applyAgent(sessionId, it) }
            // Either id missing skips applyModel.
            applyModel(sessionId, provider, model, null)
            sendVoid(
                requestBuilder("api/session/" + encodePath(sessionId) + "/command")
                    .post(jsonBody(buildJsonObject {
                        put("name", command)
                        put("text", arguments)
                    })),
            )
        }
    }

    override suspend fun fileContent(directory: String, path: String): OpenCodeFileContent {
        return withContext(Dispatchers.IO) {
            // Bytes are read directly instead of through the text-based read helper, because
            // binary bodies decoded as UTF-8 would have invalid sequences replaced.
            val request = requestBuilder("api/fs/read/${path.encodeRelativePath()}", locationQuery(directory)).get().build()
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    // Any non-2xx status becomes an OpenCodeApiException carrying that code, for
                    // example 404.
                    throw OpenCodeApiException(response.code, "OpenCode request failed (HTTP ${response.code})")
                }
                // An absent body is treated as zero bytes, so a content object is still built
                // rather than failing.
                val bytes = response.body?.bytes() ?: byteArrayOf()
                // Parameters are dropped and case is normalized, for example "Text/HTML;
                // charset=utf-8" becomes "text/html".
                val mime = response.header("Content-Type")?.substringBefore(';')?.trim()?.lowercase()
                // Content that is not textual is returned base64-encoded
                if (isTextual(mime, bytes)) {
                    OpenCodeFileContent("text", String(bytes, Charsets.UTF_8), mimeType = mime)
                } else {
                    OpenCodeFileContent("binary", Base64.getEncoder().encodeToString(bytes), encoding = "base64", mimeType = mime)
                }
            }
        }
    }

    override suspend fun fileStatus(directory: String): List<OpenCodeFileChange> {
        val query = locationQuery(directory)
        return withContext(Dispatchers.IO) {
            executeRead(requestBuilder("api/vcs/status", query).build(), reader = FileStatusResponseParser(this@OpenCodeV2ApiClient))
        }.map { it.toFileChange() }
    }

    override suspend fun files(directory: String, path: String): List<OpenCodeFileNode> {
        // A blank path is sent as ".".
        val query = locationQuery(directory) + query("path" to path.ifBlank { "." })
        val entries = withContext(Dispatchers.IO) {
            executeRead(requestBuilder("api/fs/list", query).build(), reader = FilesResponseParser(this@OpenCodeV2ApiClient))
        }
        return entries.map {
            // Slashes are trimmed from both ends of the entry and from the end of the directory, so
            // directory "/home/u/proj" with entry "/src/a.kt" gives name "a.kt", path "src/a.kt"
            // and absolute "/home/u/proj/src/a.kt".
            val relative = it.path.trim('/')
            OpenCodeFileNode(
                name = relative.substringAfterLast('/'),
                path = relative,
                absolute = directory.trimEnd('/') + "/" + relative,
                type = it.type,
            )
        }
    }

    override suspend fun findFiles(
        directory: String,
        query: String,
        dirs: Boolean?,
        type: String?,
        limit: Int?,
    ): List<String> {
        // An explicit type wins; otherwise dirs=false yields "file", while a null or true dirs
        // leaves the type null.
        val resolvedType = type ?: if (dirs == false) "file" else null
        val params = locationQuery(directory) + query("query" to query, "type" to resolvedType, "limit" to limit?.toString())
        return withContext(Dispatchers.IO) {
            executeRead(requestBuilder("api/fs/find", params).build(), reader = FindFilesResponseParser(this@OpenCodeV2ApiClient))
        }.map { it.path }
    }

    override suspend fun forkSession(sessionId: String, messageId: String?): OpenCodeSession {
        val body = buildJsonObject {
            // A null or blank messageId leaves the body as an empty JSON object.
            messageId?.takeIf { it.isNotBlank() }?.let { put("messageID", it) }
        }
        val path = "api/session/${encodePath(sessionId)}/fork"
        return withContext(Dispatchers.IO) {
            execute(
                requestBuilder(path, emptyList())
                    .post(jsonBody(body))
                    .build(),
                parse = ForkSessionResponseParser(this@OpenCodeV2ApiClient),
            )
        }.toSession()
    }

    override suspend fun health(): OpenCodeHealth = HealthAction(this)()

    override suspend fun mcpAuth(serverName: String): McpAuthStart {
        // Both MCP OAuth methods always throw, whatever their arguments.
        throw UnsupportedOperationException(MCP_AUTH_UNSUPPORTED)
    }

    override suspend fun mcpAuthCallback(serverName: String, code: String): McpAuthStatus {
        throw UnsupportedOperationException(MCP_AUTH_UNSUPPORTED)
    }

    override suspend fun mcpServers(): List<McpServer> = withContext(Dispatchers.IO) {
        executeRead(get("api/mcp", emptyList()), reader = McpServersResponseParser(this@OpenCodeV2ApiClient))
    }.map { value ->
        val objectStatus = value.status as? JsonObject
        McpServer(
            name = value.name,
            status = objectStatus?.let { it.textOf("status") } ?: (value.status as? JsonPrimitive)?.contentOrNull,
            error = objectStatus?.let { it.textOf("error") },
        )
    }

    /**
     * Non-object pages are dropped before each page is expanded into messages.
     */
    override suspend fun messages(sessionId: String): List<OpenCodeMessage> =
        messagePages(sessionId).filterIsInstance<JsonObject>().flatMap { value -> value.toMessages(sessionId, json) }

    override suspend fun pathInfo(directory: String?): OpenCodePathInfo {
        val value = withContext(Dispatchers.IO) { executeRead(get("api/location", locationQuery(directory)), reader = PathInfoBodyDecoder(this@OpenCodeV2ApiClient)) }
        // Worktree prefers the project's canonical path and falls back to the reported directory.
        return OpenCodePathInfo(
            home = "",
            state = "",
            config = "",
            worktree = value.project?.canonical ?: value.directory,
            directory = value.directory,
        )
    }

    /**
     * Each pending form becomes one question tied to the given session.
     */
    override suspend fun pendingQuestions(directory: String?): List<QuestionRequest> = pendingForms(directory).map { it.toQuestionRequest(directory) }

    // The project list is requested without a query; the directory is not sent.
    override suspend fun projects(directory: String?): List<OpenCodeProject> = withContext(Dispatchers.IO) { executeRead(get("api/project", emptyList()), reader = ProjectsBodyDecoder(this@OpenCodeV2ApiClient)) }.map { value -> OpenCodeProject(id = value.id, worktree = value.canonical ?: "", name = value.name) }
  override suspend fun providerAuthMethods(): Map<String, List<ProviderAuthMethod>> {
    val result = linkedMapOf<String, List<ProviderAuthMethod>>()
    integrations().forEach { integration ->
      val methods =
        integration.methods
          .filter { method -> method.isSupportedAuthMethod() && method.representable(json) }
      integrationMethods[integration.id] = methods
      // An integration with no usable methods stays cached but is left out of the result.
      if (methods.isNotEmpty()) {
        result[integration.id] = methods.map { method -> method.toAuthMethod(json) }
      }
    }
    return result
  }

  override suspend fun promptAsync(
    sessionId: String,
    request: PromptRequest
  ) {
    val lock = sessionLocks.getOrPut(sessionId) { Mutex() }
    // The lock covers all three steps, so another prompt for this session cannot change the agent
    // or model before this send.
    lock.withLock {
      // A null or blank agent skips applyAgent.
      request.agent?.takeUnless(String::isBlank)?.let { applyAgent(sessionId, it) }
      applyModel(sessionId, request.providerId, request.modelId, request.variant)
      sendPrompt(sessionId, request)
    }
  }
    override suspend fun providers(): ProviderCatalog {
        val providers = getData<List<V2Provider>>("api/provider")
        val models =
            getData<List<V2Model>>("api/model")
                .filter { it.enabled != false }
        // Integrations are optional: any failure falls back to an empty list.
        val integrations = runCatching { integrations() }.getOrDefault(emptyList())
        // Only OpenCodeApiException yields a null default model; any other exception escapes,
        // unlike the integrations call above.
        val defaultModel =
            try {
                getData<V2Model>("api/model/default")
            } catch (_: OpenCodeApiException) {
                null
            }
        val modelsByProvider = models.groupBy { it.providerID }
        val integrationsById = integrations.associateBy { it.id }
        // Known providers first, then providers only seen through models, then integrations with a supported auth method.
        val providerIds =
            buildList {
                addAll(providers.map { it.id })
                // Example: providers [a], models under a and b, and a supported integration c give
                // [a, b, c]; distinct() keeps the first occurrence of each id.
                addAll(modelsByProvider.keys.filterNot { id -> providers.any { it.id == id } })
                addAll(
                    integrations
                        .filter { integration -> integration.methods.any { it.isSupportedAuthMethod() } }
                        .map { it.id },
                )
            }.distinct()
        return ProviderCatalog(
            all =
                providerIds.map { id ->
                    OpenCodeProvider(
                        id = id,
                        name = providers.firstOrNull { it.id == id }?.name ?: integrationsById[id]?.name ?: id,
                        models = modelsByProvider[id].orEmpty().associate { model -> model.id to model.toOpenCodeModel() },
                    )
                },
            default = defaultModel?.let { mapOf(it.providerID to it.id) } ?: emptyMap(),
            connected =
                buildList {
                    // Only providers whose activation is exactly "enabled" count, plus
                    // integrations with at least one connection.
                    addAll(providers.filter { it.activation == "enabled" }.map { it.id })
                    addAll(integrations.filter { it.connections.isNotEmpty() }.map { it.id })
                }.distinct(),
        )
    }

    override suspend fun rejectQuestion(
        requestId: String,
        sessionId: String?,
    ): Boolean {
        val form = form(requestId, sessionId)
        sendVoid(requestBuilder("api/session/${form.sessionId.encodePath()}/form/${form.id.encodePath()}").delete())
        // If the delete throws, this line is never reached and the form stays registered.
        formRegistry.forget(form.id)
        return true
    }

    /**
     * Always throws, so callers never get a Boolean back.
     */
    override suspend fun removeMcpAuth(name: String): Boolean = throw UnsupportedOperationException("OpenCode V2 does not expose MCP OAuth over REST")

    override suspend fun removeProviderAuth(providerId: String): Boolean {
        // Sends one delete for each credential whose integrationID matches; with no match, no
        // request is sent and the method still returns true.
        getData<List<V2Credential>>("api/credential")
            .filter { credential -> credential.integrationID == providerId }
            .forEach { credential ->
                sendVoid(requestBuilder("api/credential/${credential.id.encodePath()}").delete())
            }
        return true
    }

    override suspend fun sessions(projectId: String?): List<OpenCodeSession> {
        // Any session with an archived time is dropped, so archived sessions never appear in this
        // list.
        return allSessions(projectId).filter { it.time.archived == null }
    }

    override suspend fun session(sessionId: String): OpenCodeSession {
        return rawSession(sessionId).toSession()
    }

    override suspend fun renameSession(sessionId: String, title: String, projectId: String?): OpenCodeSession {
        requestBuilder("api/session/${encodePath(sessionId)}")
            .patch(jsonBody(buildJsonObject { put("title", title) }))
            .sendVoid()
        // The rename request's reply is not used; the session is fetched again so the caller gets
        // its current state.
        return session(sessionId)
    }

    override suspend fun summarizeSession(
        sessionId: String,
        projectId: String,
        directory: String,
    ): Boolean {
        requestBuilder("api/session/${encodePath(sessionId)}/compact")
            .post(jsonBody(buildJsonObject {}))
            .sendVoid()
        return true
    }

    override suspend fun respondPermission(
        sessionId: String,
        permissionId: String,
        decision: String,
        allowAlways: Boolean,
    ): Boolean {
        // A one-time approval becomes "always" when allowAlways is set. For example, ("once",
        // true) sends "always", while ("reject", true) sends "reject" unchanged.
        val reply = if (allowAlways && decision == "once") "always" else decision
        requestBuilder("api/session/${encodePath(sessionId)}/permission/${encodePath(permissionId)}/reply")
            .post(jsonBody(buildJsonObject { put("decision", reply) }))
            .sendVoid()
        return true
    }

    override suspend fun sessionTodo(sessionId: String, projectId: String?): List<OpenCodeTodo> {
        return emptyList()
    }

    override suspend fun sessionDiff(
        sessionId: String,
        messageId: String?,
        projectId: String?,
    ): List<OpenCodeFileChange> {
        return getData<List<V2FileChange>>("api/session/${encodePath(sessionId)}/diff").map { it.toFileChange() }
    }

    override suspend fun searchText(
        query: String,
        projectId: String
    ): List<OpenCodeSearchMatch> {
        // Callers get this exception, not an empty result.
        throw UnsupportedOperationException("OpenCode V2 has no text search")
    }

    override suspend fun setProviderApiKey(
        providerId: String,
        apiKey: String,
        form: Map<String, String>,
    ): Boolean {
        val method = integrationMethods[providerId].orEmpty().firstOrNull { it.type == "key" }
        val body = buildJsonObject {
            put("key", apiKey)
            // The answer field is included only when answerFor returns a non-null value.
            answerFor(method?.form, form)?.let { put("answer", it) }
        }
        requestBuilder("api/integration/${encodePath(providerId)}/connect/key")
            .post(jsonBody(body))
            .sendVoid()
        return true
    }

    override suspend fun skills(): List<OpenCodeSkill> {
        // The skill's id is used as its name.
        return getData<List<V2Skill>>("api/skill").map {
            OpenCodeSkill(name = it.id, description = it.description)
        }
    }
    override suspend fun unarchiveSession(
        sessionId: String,
        directory: String?,
    ): OpenCodeSession {
        // The raw session is read first so that its existing metadata keys are resent unchanged
        // alongside the cleared marker.
        val session = rawSession(sessionId)
        val metadata = session.metadata
        // Null metadata becomes an empty map. `+` then adds or replaces the marker key, so
        // `{"a":1,"andcode.archivedAt":x}` becomes `{"a":1,"andcode.archivedAt":null}`.
        val existingMetadata =
            metadata ?: emptyMap()
        // Null out the archive marker in metadata and clear `archived` in one write,
        // then read the session back.
        val cleared =
            JsonObject(existingMetadata + ("andcode.archivedAt" to JsonNull))

        val builder =
            requestBuilder("api/session/" + encodePath(sessionId))
                .patch(
                    jsonBody(
                        buildJsonObject {
                            put("metadata", cleared)
                            put("archived", false)
                        },
                    ),
                )
        sendVoid(builder)
        // The read-back is the only check. If `time.archived` is still non-null, `error` throws
        // `IllegalStateException` instead of returning the session.
        val restored = session(sessionId)
        if (restored.time.archived != null) error("The server kept the session archived")
        return restored
    }


    /**
     * This always throws, so callers get no result and the server config is never changed.
     */
    override suspend fun updateConfig(config: JsonObject) =
        throw UnsupportedOperationException(
            "This OpenCode server is V2, which only accepts shell settings over the API. Edit opencode.json on the server to change this configuration.",
        )

    override suspend fun vcsDiff(
        sessionId: String,
        mode: String,
        contextLines: Int?,
    ): List<OpenCodeFileChange> {
        val path = "api/vcs/diff"
        // The incoming mode is passed through `v2DiffMode` before being sent, and the location
        // query is merged with it.
        val query =
            locationQuery(sessionId) + query("mode" to v2DiffMode(mode))
        // contextLines is not sent to the V2 server.
        val changes: List<V2FileChange> =
            withContext(Dispatchers.IO) {
                executeRead(request(path, query)) { body -> VcsDiffDecoder(this@OpenCodeV2ApiClient)(body) as List<V2FileChange> }
            }
        return changes.map { it.toFileChange() }
    }

    override suspend fun vcsInfo(sessionId: String): OpenCodeVcsInfo {
        val path = "api/vcs"
        val query = locationQuery(sessionId)

        val info: V2VcsInfo =
            withContext(Dispatchers.IO) {
                executeRead(request(path, query)) { body -> V2VcsInfoDecoder(this@OpenCodeV2ApiClient)(body) as V2VcsInfo }
            }
        // The base lookup always runs as a second request. A body that is not a JSON object gives
        // a null base, and only `OpenCodeApiException` is absorbed here.
        val base: V2VcsBase? =
            try {
                val baseQuery = locationQuery(sessionId)
                val baseElement: JsonElement =
                    withContext(Dispatchers.IO) {
                        executeRead(request("api/vcs/base", baseQuery)) { body -> unwrapData(json.parseToJsonElement(body)) }
                    }
                (baseElement as? JsonObject)?.let { json.decodeFromJsonElement(V2VcsBase.serializer(), it) }
            } catch (_: OpenCodeApiException) {
                // A failed base lookup is not fatal; the base stays unknown.
                null
            }
        // The branch's own default wins. For example, if `defaultBranch` is null and the base name
        // is "main", the result is "main".
        return OpenCodeVcsInfo(
            branch = info.branch?.current,
            defaultBranch = info.branch?.defaultBranch ?: base?.name,
        )
    }

    /**
     * This works like `vcsDiff` but sends no mode, returning the mapped status list.
     */
    override suspend fun vcsStatus(sessionId: String): List<OpenCodeFileChange> {
        val path = "api/vcs/status"
        val query = locationQuery(sessionId)
        val changes: List<V2FileChange> =
            withContext(Dispatchers.IO) {
                executeRead(request(path, query), reader = FileStatusResponseParser(this@OpenCodeV2ApiClient))
            }
        return changes.map { it.toFileChange() }
    }
}

/** Session metadata key holding the archive timestamp. */
const val ARCHIVED_METADATA_KEY = "andcode.archivedAt"

/**
 * Shared by interrupted idle outcomes and errors of type "aborted", so both reach callers under
 * one error name.
 */
private const val ABORT_ERROR_NAME = "MessageAbortedError"

/** Unwraps a `data` envelope when present. */
fun unwrapData(element: JsonElement): JsonElement = ((element as? JsonObject)?.get("data")) ?: element

@JvmName("unwrapDataOf")
fun JsonElement.unwrapData(): JsonElement = unwrapData(this)

/** Encodes a form answer as JSON typed by the field's type; option labels resolve to their values. */
internal fun answerValue(field: V2FormField, values: List<String>): JsonElement {
    // Accepts either an option's label or its value, and the first match wins. Unmatched input
    // passes through unchanged. For example, with option label "Yes" and value "y", the input
    // "Yes" gives "y".
    fun optionValue(input: String) = field.options.firstOrNull { it.label == input || it.value == input }?.value
        ?: input

    // Throws NoSuchElementException on an empty list, so at least one value is required. Only
    // multiselect reads beyond the first value.
    val first = values.first()
    // Boolean is true only for "yes" or "true" in any case, so "no" and "1" both give false.
    // Number and integer trim first: " 3.5 " gives 3.5, but "3.0" for an integer throws.
    return when (field.type) {
        "boolean" -> JsonPrimitive(first.equals("yes", true) || first.equals("true", true))
        "number" -> JsonPrimitive(first.trim().toDoubleOrNull() ?: throw IllegalArgumentException("Expected a number for ${field.key}"))
        "integer" -> JsonPrimitive(first.trim().toLongOrNull() ?: throw IllegalArgumentException("Expected an integer for ${field.key}"))
        "multiselect" -> JsonArray(values.map { JsonPrimitive(optionValue(it)) })
        else -> JsonPrimitive(optionValue(first))
    }
}

/** Keeps answers to keys the questions ask, dropping blanks; null when nothing remains. */
internal fun answerFor(questions: List<JsonElement>?, answers: Map<String, String>): JsonObject? {
    // Question entries that are not objects, or that lack a primitive key, are ignored. Null
    // questions give an empty key set, so the result is always null.
    val keys = (questions ?: emptyList()).mapNotNull { (it as? JsonObject)?.let { question -> question.textOf("key") } }.toSet()
    val filled = answers
        .filterKeys { it in keys }
        .filterValues { it.isNotBlank() }
    // Values stay JSON strings whatever the field type, unlike in answerValue.
    return if (filled.isEmpty()) null else JsonObject(filled.mapValues { JsonPrimitive(it.value) })
}

/**
 * A null hidden counts as visible. At most one condition is allowed, and it must be a non-null eq,
 * because toPrompt carries only the first condition.
 */
private val V2AuthField.isRepresentable: Boolean get() = type == "string" && hidden != true && `when`.size <= 1 &&
    `when`.all { it.op == "eq" && it.value != null }

/** Whether every auth field can be rendered as a prompt. Fails closed: a form element that fails
 * to decode makes the whole method unrepresentable. */
internal fun V2IntegrationMethod.representable(json: Json): Boolean {
    // A decode failure gives null, which becomes false. An empty form decodes to an empty list,
    // and all() on that is true.
    return authFieldsOrNull(json)?.all { it.isRepresentable } ?: false
}

/**
 * Any other method type is unsupported, and toAuthMethod would render it as an "api" method.
 */
internal fun V2IntegrationMethod.isSupportedAuthMethod() = type == "key" || type == "oauth"

/** Expresses the v2 auth form as a [ProviderAuthMethod] with one prompt per field. */
internal fun V2IntegrationMethod.toAuthMethod(json: Json): ProviderAuthMethod {
    val fields = authFields(json)
    // A "key" method is exposed with type "api". Labels fall back to generic defaults.
    return if (type == "oauth") {
        ProviderAuthMethod(
            type = "oauth",
            label = label ?: "OAuth",
            prompts = fields.map { it.toPrompt() },
        )
    } else {
        ProviderAuthMethod(
            type = "api",
            label = label ?: "API key",
            prompts = fields.map { it.toPrompt() },
        )
    }
}

private fun V2IntegrationMethod.authFields(json: Json): List<V2AuthField> = authFieldsOrNull(json).orEmpty()

// A malformed form element poisons the whole method rather than being silently skipped.
private fun V2IntegrationMethod.authFieldsOrNull(json: Json): List<V2AuthField>? {
    // Each element decodes on its own, and a failure becomes a null entry instead of aborting the
    // loop.
    val decoded = form.orEmpty().map { runCatching { json.decodeFromJsonElement(V2AuthField.serializer(), it) }.getOrNull() }
    if (decoded.isNotEmpty() && decoded.any { it == null }) return null
    return decoded.filterNotNull()
}

private fun V2AuthField.toPrompt(): ProviderAuthPrompt {
    // A field with any options becomes a select prompt; otherwise it is free text.
    val kind = if (options.isNotEmpty()) "select" else "text"
    return ProviderAuthPrompt(
        type = kind,
        key = key,
        message = description ?: title ?: key,
        placeholder = placeholder,
        options = options.map {
            // An option without a label shows its value.
            ProviderAuthOption(
                label = it.label ?: it.value,
                value = it.value,
                hint = it.description,
            )
        },
        `when` = `when`.firstOrNull()?.let {
            // Only the first condition is kept. Its value is shown as text, and a non-primitive
            // value becomes "".
            ProviderAuthWhen(key = it.key, op = it.op, value = it.value.toDisplayString())
        },
    )
}

/**
 * JsonNull and non-primitives give ""; a number gives its literal text, e.g. 3 gives "3".
 */
private fun JsonElement?.toDisplayString(): String = (this as? JsonPrimitive)?.contentOrNull ?: ""

/** Variant settings stand in for the model's options map, keyed by variant id. */
internal fun V2Model.toOpenCodeModel(): OpenCodeModel = OpenCodeModel(
    id = id,
    providerId = providerID,
    name = name ?: id,
    status = status,
    limit = limit,
    options = variants.associate { it.id to (it.settings ?: JsonObject(emptyMap())) },
    capabilities = capabilities,
)

/**
 * A metadata value that does not parse as a long is ignored.
 */
internal fun V2SessionInfo.toSession(): OpenCodeSession {
    val archivedAt = (metadata?.get(ARCHIVED_METADATA_KEY) as? JsonPrimitive)?.longOrNull
    // An explicit time.archived wins over the metadata fallback, and a missing title becomes "".
    return OpenCodeSession(
        id = id,
        slug = slug,
        projectId = projectID,
        parentId = parentID,
        directory = location?.directory,
        title = title ?: "",
        version = version,
        time = time.copy(archived = time.archived ?: archivedAt),
        tokens = tokens,
    )
}

/**
 * Positional arguments, so their order must match the PermissionRequest constructor.
 */
internal fun V2PermissionRequest.toPermissionRequest() = PermissionRequest(
    id,
    sessionId,
    action,
    resources,
)

/** Maps a v2 message event onto the flat message and part shape; unknown types yield nothing. */
internal fun JsonObject.toMessages(sessionId: String, json: Json): List<OpenCodeMessage> {
    // Events without a primitive id are dropped, and a missing created time becomes 0.
    val messageId = textOf("id") ?: return emptyList()
    val time = objOf("time")
    val created = time?.longOf("created") ?: 0L
    // Idle events can yield an empty list, via listOfNotNull.
    return when (textOf("type")) {
        "user" -> listOf(toUserMessage(messageId, sessionId, created))
        "shell" -> listOf(toShellMessage(messageId, sessionId, created))
        "assistant" -> listOf(toAssistantMessage(messageId, sessionId, time, json))
        "idle" -> listOfNotNull(toIdleMessage(messageId, sessionId, created))
        else -> emptyList()
    }
}

// `outcome: failed` carries `error`; `interrupted` carries none, so an aborted error is synthesized.
private fun JsonObject.toIdleMessage(messageId: String, sessionId: String, created: Long): OpenCodeMessage? {
    // Any outcome other than failed or interrupted, including a missing one, yields no message. A
    // failure without an error object still reports UnknownError.
    val error = when (textOf("outcome")) {
        "failed" -> objOf("error")?.toMessageError() ?: OpenCodeMessageError(name = "UnknownError")
        "interrupted" -> OpenCodeMessageError(name = ABORT_ERROR_NAME)
        else -> return null
    }
    // The idle event surfaces as a part-less assistant message that carries only the error.
    return OpenCodeMessage(
        info = OpenCodeMessageInfo(
            id = messageId,
            sessionId = sessionId,
            role = "assistant",
            time = OpenCodeTime(created = created),
            error = error,
        ),
    )
}

private fun JsonObject.toUserMessage(messageId: String, sessionId: String, created: Long): OpenCodeMessage {
    val parts = mutableListOf<OpenCodePart>()
    // Empty text adds no part. The text part uses index 0 from OpenCodeV2Ids.
    textOf("text")?.takeIf { it.isNotEmpty() }?.let { text ->
        parts += OpenCodePart(id = OpenCodeV2Ids.textPartId(messageId, 0), sessionId = sessionId, messageId = messageId, type = "text", text = text)
    }
    // Non-object entries are skipped but still use up an index, so ids follow array position. For
    // files [x, {…}], the second gets "<id>-file-1".
    arrOf("files")?.forEachIndexed { index, element ->
        val file = element as? JsonObject ?: return@forEachIndexed
        val mime = file.textOf("mime") ?: "application/octet-stream"
        val data = file.textOf("data")
        // Inline data becomes a data URL, e.g. mime image/png with data "AAA" gives
        // "data:image/png;base64,AAA". Otherwise source.uri is used, and with neither the url is
        // null.
        val url = data?.let { "data:$mime;base64,$it" } ?: file.objOf("source")?.textOf("uri")
        parts += OpenCodePart(
            id = "$messageId-file-$index",
            sessionId = sessionId,
            messageId = messageId,
            type = "file",
            filename = file.textOf("name"),
            mime = mime,
            url = url,
        )
    }
    return OpenCodeMessage(
        info = OpenCodeMessageInfo(id = messageId, sessionId = sessionId, role = "user", time = OpenCodeTime(created = created)),
        parts = parts,
    )
}

// An exited shell without an exit code counts as completed; only an explicit non-zero exit is an error.
private fun JsonObject.toShellMessage(messageId: String, sessionId: String, created: Long): OpenCodeMessage {
    val status = textOf("status")
    val exit = longOf("exit")
    // running stays running. exited with exit 0 or no exit gives completed, while exited with exit
    // 2 gives error. Any other or missing status is also an error.
    val resolved = when {
        status == "running" -> "running"
        status == "exited" && (exit == null || exit == 0L) -> "completed"
        else -> "error"
    }
    // Without a shellID, the message id serves as both the part id and the call id.
    val partId = textOf("shellID") ?: messageId
    val state = mutableMapOf<String, JsonElement>("status" to JsonPrimitive(resolved))
    textOf("command")?.let { state["input"] = JsonObject(mapOf("command" to JsonPrimitive(it))) }
    objOf("output")?.textOf("output")?.let { state["output"] = JsonPrimitive(it) }
    // The text names the status rather than the exit code, e.g. exited with exit 1 gives "Shell
    // command ended with status exited".
    if (resolved == "error") state["error"] = JsonPrimitive("Shell command ended with status ${status ?: "unknown"}")
    return OpenCodeMessage(
        info = OpenCodeMessageInfo(id = messageId, sessionId = sessionId, role = "assistant", time = OpenCodeTime(created = created)),
        parts = listOf(
            OpenCodePart(
                id = partId,
                sessionId = sessionId,
                messageId = messageId,
                type = "tool",
                tool = "shell",
                callId = partId,
                state = state,
            ),
        ),
    )
}

private fun JsonObject.toAssistantMessage(messageId: String, sessionId: String, time: JsonObject?, json: Json): OpenCodeMessage {
    val parts = mutableListOf<OpenCodePart>()
    // Separate counters number text and reasoning parts independently. Content [text, reasoning,
    // text] yields text 0, reasoning 0 and text 1.
    var textIndex = 0
    var reasoningIndex = 0
    // Non-object entries and unknown block types are skipped, and tool blocks without an id are
    // dropped by toToolPart.
    arrOf("content")?.forEach { element ->
        val block = element as? JsonObject ?: return@forEach
        when (block.textOf("type")) {
            "text" -> {
                parts += OpenCodePart(
                    id = OpenCodeV2Ids.textPartId(messageId, textIndex++),
                    sessionId = sessionId,
                    messageId = messageId,
                    type = "text",
                    text = block.textOf("text"),
                )
            }
            "reasoning" -> {
                parts += OpenCodePart(
                    id = OpenCodeV2Ids.reasoningPartId(messageId, reasoningIndex++),
                    sessionId = sessionId,
                    messageId = messageId,
                    type = "reasoning",
                    text = block.textOf("text"),
                )
            }
            "tool" -> block.toToolPart(messageId, sessionId)?.let(parts::add)
            else -> Unit
        }
    }
    // A tokens object that fails to decode is dropped.
    val tokens = objOf("tokens")?.let {
        // A tokens object that does not decode becomes null instead of failing the whole message.
        runCatching { json.decodeFromJsonElement(OpenCodeSessionTokens.serializer(), it) }.getOrNull()
    }
    return OpenCodeMessage(
        info = OpenCodeMessageInfo(
            id = messageId,
            sessionId = sessionId,
            role = "assistant",
            time = OpenCodeTime(created = time?.longOf("created") ?: 0L, completed = time?.longOf("completed")),
            agent = textOf("agent"),
            model = objOf("model")?.let {
                // A missing providerID or id becomes an empty string rather than dropping the
                // reference.
                OpenCodeModelReference(providerId = it.textOf("providerID").orEmpty(), modelId = it.textOf("id").orEmpty())
            },
            cost = doubleOf("cost"),
            tokens = tokens,
            error = objOf("error")?.toMessageError(),
        ),
        parts = parts,
    )
}

// Flattens a v2 tool block into a tool part whose state carries status, input, output, error,
// metadata and title.
private fun JsonObject.toToolPart(messageId: String, sessionId: String): OpenCodePart? {
    // The call id serves as both the part id and callID, and a block without one yields no part.
    val callId = textOf("id") ?: return null
    val stateObj = objOf("state") ?: JsonObject(emptyMap())
    // Only text-typed content entries are kept, joined with no separator, e.g. "a" and "b" give
    // "ab". A blank join is omitted below.
    val output = stateObj.arrOf("content")?.mapNotNull { (it as? JsonObject)?.takeIf { part -> part.textOf("type") == "text" }?.textOf("text") }?.joinToString("")
    // The error may be an object with a message or a plain string; otherwise no error is set.
    val errorText = (stateObj["error"] as? JsonObject)?.textOf("message") ?: (stateObj["error"] as? JsonPrimitive)?.contentOrNull
    // Status is always set, even when the state object is missing.
    val flatState = mutableMapOf<String, JsonElement>("status" to JsonPrimitive(mapToolStatus(stateObj.textOf("status"))))
    stateObj["input"]?.let { flatState["input"] = it }
    output?.takeIf { it.isNotEmpty() }?.let { flatState["output"] = JsonPrimitive(it) }
    errorText?.let { flatState["error"] = JsonPrimitive(it) }
    stateObj["metadata"]?.let { flatState["metadata"] = it }
    stateObj.textOf("title")?.let { flatState["title"] = JsonPrimitive(it) }
    return OpenCodePart(
        id = callId,
        sessionId = sessionId,
        messageId = messageId,
        type = "tool",
        tool = textOf("name"),
        callId = callId,
        state = flatState,
    )
}

// Streaming or missing statuses fold to pending; other statuses pass through.
private fun mapToolStatus(status: String?): String = when (status) {
    // Any other status, such as "completed", passes through unchanged.
    null, "streaming" -> "pending"
    else -> status
}

/**
 * Any type other than "aborted" passes through as the name, and a missing type leaves the name
 * null. A message, when present, goes into data under "message".
 */
private fun JsonObject.toMessageError(): OpenCodeMessageError = OpenCodeMessageError(
    name = when (textOf("type")) {
        "aborted" -> ABORT_ERROR_NAME
        else -> textOf("type")
    },
    data = textOf("message")?.let { mapOf("message" to JsonPrimitive(it)) },
)

internal fun V2FileChange.toFileChange() = OpenCodeFileChange(
    file = file,
    patch = patch,
    additions = additions,
    deletions = deletions,
    status = status,
)

/**
 * Returns null for JsonNull, objects, arrays and absent keys. Number and boolean primitives give
 * their literal text.
 */
internal fun JsonObject.textOf(key: String): String? = (get(key) as? JsonPrimitive)?.contentOrNull

internal fun JsonObject.objOf(key: String): JsonObject? = get(key) as? JsonObject

internal fun JsonObject.arrOf(key: String): JsonArray? = get(key) as? JsonArray

/**
 * Parses the primitive's content, so a value that is not a whole number in Long range gives null.
 */
private fun JsonObject.longOf(key: String): Long? = (get(key) as? JsonPrimitive)?.longOrNull

/**
 * Same rule as longOf, but any content that does not parse as a double gives null.
 */
private fun JsonObject.doubleOf(key: String): Double? = (get(key) as? JsonPrimitive)?.doubleOrNull
