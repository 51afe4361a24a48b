/*
 * Implements OpenCodeApi over the OpenCode V2 REST endpoints, building requests against a base URL
 * taken from the connection profile and decoding JSON replies with the shared Json instance. Reads
 * suspend on the call and writes go through sendVoid, and every response passes through
 * parseResponse. Failures become short messages that never echo bodies for auth errors. Auth
 * methods per provider and open question forms are looked up lazily and reused, so a caller
 * resolves them by provider id or request id before acting on them.
 */
package com.dalvaro.andcode.core.api

import com.dalvaro.andcode.data.connection.ConnectionProfile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.serializer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import urls.parseBaseUrl
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

internal class OpenCodeV2ApiClient(
    private val profile: ConnectionProfile,
    private val httpClient: OkHttpClient = OpenCodeApiClient.defaultHttpClient(profile),
    private val json: Json = OpenCodeApiClient.defaultJson,
    private val formRegistry: OpenCodeV2FormRegistry = OpenCodeV2FormRegistry(),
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
    private val oauthAttempts = ConcurrentHashMap<String, String>()

    /**
     * Requests pages of up to 200 sessions, newest first, and decodes each element as
     * V2SessionInfo before converting it to the shared Session model.
     */
    private suspend fun allSessions(
        directory: String?,
    ): List<Session> = pagedElements(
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
    private fun <T> execute(request: Request, client: OkHttpClient = httpClient, parse: (Response) -> T): T =
        client.newCall(request).execute().use { parseResponse(request, it, parse) }

    /**
     * Suspends on the call instead of blocking, and still closes the response after parsing.
     */
    private suspend fun <T> executeRead(
        request: Request,
        client: OkHttpClient = httpClient,
        parse: (Response) -> T,
    ): T = client.newCall(request).await().use { response ->
        parseResponse(request, response, parse)
    }

    /**
     * Checks the local registry first and only then asks the server for the session's pending
     * forms. If neither has the id, it reports a 404.
     */
    private suspend fun form(requestId: String, sessionId: String): V2Form =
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

}
