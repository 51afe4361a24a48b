/*
 * Routes every OpenCodeApi call to either the legacy V1 client or the V2 client, chosen by probing
 * the server. The probe first asks api/info: a 2xx response with a string version, or a 401
 * carrying the unauthorized tag, means V2. Most other outcomes fall back to global/health, parsed
 * as V1 health. The detected protocol is kept in a state flow that both current() and events()
 * read. Calls made before detection trigger a probe under a mutex. Every health() call probes
 * again and overwrites the stored protocol, which makes events() switch to the other client's
 * stream if the answer changed.
 */
package com.dalvaro.andcode.core.api

import com.dalvaro.andcode.data.connection.ConnectionProfile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import urls.parseBaseUrl
import java.io.IOException

/**
 * Both delegate clients are built eagerly from the same profile, OkHttpClient and Json, so
 * switching protocols never rebuilds a transport.
 */
class ProtocolDetectingOpenCodeApi(
    private val profile: ConnectionProfile,
    private val httpClient: OkHttpClient = OpenCodeApiClient.defaultHttpClient(profile),
    private val json: Json = OpenCodeApiClient.defaultJson,
) : OpenCodeApi {
    /**
     * Parsed lazily, so a malformed base URL throws from the first probe rather than from the
     * constructor.
     */
    private val baseUrl by lazy { parseBaseUrl(profile.baseUrl).getOrThrow() }
    private val legacyClient = OpenCodeApiClient(profile, httpClient, json)
    private val v2Client = OpenCodeV2ApiClient(profile, httpClient, json)
    /**
     * Stays null until a probe returns without throwing; probeAndRemember is the only writer.
     */
    private val detectedState = MutableStateFlow<OpenCodeProtocol?>(null)
    /**
     * Makes probes run one at a time. A caller that read a null state before an earlier probe
     * finished still runs its own probe afterwards.
     */
    private val probeLock = Mutex()
    private val protocolFlow = detectedState.asStateFlow()

    /**
     * Returns the transport for the given protocol without triggering automatic detection.
     */
    fun api(protocol: OpenCodeProtocol): OpenCodeApi =
        when (protocol) {
            // Pure mapping: no probe runs and detectedState is left untouched.
            OpenCodeProtocol.V1 -> legacyClient
            OpenCodeProtocol.V2 -> v2Client
        }

    /**
     * Blocking; it is reached only from probe, which already runs on Dispatchers.IO.
     */
    private fun confirmLegacy(): Probe.Legacy {
        // A blank profile username is replaced by "opencode" for Basic auth; credentials are sent
        // only when a password is set.
        val response = fetchStatus("global/health", profile.username.ifBlank { "opencode" })
        // Any non-2xx status, including redirects, becomes an OpenCodeApiException carrying that
        // status.
        if (response.code !in 200..299) {
            throw OpenCodeApiException(
                response.code,
                "OpenCode probe failed (HTTP ${response.code})",
            )
        }
        return Probe.Legacy(
            try {
                json.decodeFromString(OpenCodeHealth.serializer(), response.body)
            } catch (e: Throwable) {
                // Any decode failure, such as a missing field as well as non-JSON text, is
                // reported with code 200 because the HTTP exchange itself succeeded.
                throw OpenCodeApiException(200, "OpenCode V1 health response was not JSON")
            },
        )
    }

    /**
     * Used where the server gave no usable answer: it accepts legacy only when the health
     * version's major part is exactly "1", and swallows every failure into null.
     */
    private fun confirmLegacyMajorOne(): Probe.Legacy? {
        val legacy = runCatching { confirmLegacy() }.getOrNull() ?: return null
        // Trims, drops a leading "v", and keeps the text before the first dot: "v1.4.2" gives "1",
        // "1" gives "1", "2.0.1" gives "2", and an empty version gives "".
        val major = legacy.health.version.trim().removePrefix("v").substringBefore('.')
        return legacy.takeIf { major == "1" }
    }

    /**
     * A stored protocol skips probing entirely; otherwise a V2Unauthorized result still selects
     * the V2 client.
     */
    private suspend fun current(): OpenCodeApi =
        api(detectedState.value ?: probeAndRemember().protocolOrV1())

    private fun fetchStatus(
        path: String,
        username: String = "opencode",
    ): ProbeResponse {
        // resolve returns null when the relative path cannot form a URL; that is reported as
        // IllegalArgumentException, not as an API error.
        val url = baseUrl.resolve(path) ?: throw IllegalArgumentException("Invalid OpenCode API path")
        val builder = Request.Builder().url(url).header("Accept", "application/json")
        profile.password?.takeIf { it.isNotBlank() }?.let {
            builder.header("Authorization", Credentials.basic(username, it))
        }
        val request = builder.build()
        // use closes the response after the body is read in full; a missing body becomes an empty
        // string, so later parsing simply fails.
        return httpClient.newCall(request).execute().use { response ->
            ProbeResponse(response.code, response.body?.string().orEmpty())
        }
    }

    /**
     * Whether the response body is a JSON object whose `_tag` is [UNAUTHORIZED_TAG].
     */
    private fun isUnauthorizedTag(body: String): Boolean =
        runCatching {
            // A body that is not JSON, or not an object, or has a non-primitive _tag, yields false
            // through the null chain or getOrDefault.
            val payload = probeJson.parseToJsonElement(body) as? JsonObject
            (payload?.get("_tag") as? JsonPrimitive)?.content == UNAUTHORIZED_TAG
        }.getOrDefault(false)

    /**
     * Decision table, for example: 200 with {"version":"2.1.0"} gives V2("2.1.0"); 200 with a
     * numeric version goes to confirmLegacy; 401 with the tag gives V2Unauthorized; 500 gives
     * legacy only for a 1.x server, else an exception carrying 500.
     */
    private suspend fun probe(): Probe =
        withContext(Dispatchers.IO) {
            val response =
                try {
                    // Uses the default username "opencode", unlike confirmLegacy, which prefers
                    // the profile's username.
                    fetchStatus(path = "api/info")
                } catch (e: IOException) {
                    // Fall back to a 1.x legacy server; otherwise the I/O failure propagates.
                    return@withContext confirmLegacyMajorOne() ?: throw e
                }

            when {
                // A 2xx response without a string version is not taken as V2; confirmLegacy then
                // decides, and it may throw.
                response.code in 200..299 -> versionOf(response.body)?.let(Probe::V2) ?: confirmLegacy()

                // Checked before the generic 401 branch, so a tagged 401 is never retried against
                // the legacy endpoint.
                response.code == 401 && isUnauthorizedTag(response.body) -> Probe.V2Unauthorized

                // An untagged 401 or 403 means the server is assumed to be legacy; confirmLegacy
                // either succeeds or throws its own HTTP error.
                response.code == 401 || response.code == 403 -> confirmLegacy()

                // Not-found and redirects also go straight to legacy, with no major-version check.
                response.code == 404 || response.code in 300..399 -> confirmLegacy()

                else ->
                    confirmLegacyMajorOne() ?: throw OpenCodeApiException(
                        response.code,
                        "OpenCode probe failed (HTTP ${response.code})",
                    )
            }
        }

    /**
     * Probes under the lock and remembers the detected protocol.
     */
    private suspend fun probeAndRemember(): Probe =
        probeLock.withLock {
            // The state is written only after probe returns; if the probe throws, any earlier
            // value is kept.
            probe().also { detectedState.value = it.protocolOrV1() }
        }

    /**
     * Always runs a fresh probe, even when a protocol is already known, so it doubles as
     * re-detection.
     */
    override suspend fun health(): OpenCodeHealth =
        when (val result = probeAndRemember()) {
            is Probe.V2 -> OpenCodeHealth(true, result.version)
            // An unauthorized V2 server still records V2 as the protocol before this exception
            // reaches the caller.
            Probe.V2Unauthorized -> throw OpenCodeApiException(401, "OpenCode request failed (HTTP 401)")
            is Probe.Legacy -> result.health
        }

    /**
     * Cold flow: probing happens on collection, and a probe failure is thrown to the collector.
     */
    override fun events(): Flow<OpenCodeEvent> =
        flow {
            if (detectedState.value == null) {
                probeAndRemember()
            }
            // filterNotNull skips the initial null; flatMapLatest cancels the old client's stream
            // and subscribes to the new one whenever a later probe changes the protocol.
            emitAll(
                protocolFlow
                    .filterNotNull()
                    .flatMapLatest { protocol -> api(protocol).events() }
            )
        }

    /**
     * Like every delegating member below, it picks the client per call, so a re-probe takes effect
     * on the next request.
     */
    override suspend fun agents(): List<OpenCodeAgent> = current().agents()

    override suspend fun config(): JsonElement = current().config()

    override suspend fun configProviders(): List<ConfiguredProvider> = current().configProviders()

    override suspend fun providers(): ProviderCatalog = current().providers()

    override suspend fun providerAuthMethods(): Map<String, List<ProviderAuthMethod>> = current().providerAuthMethods()

    override suspend fun authorizeProvider(
        providerId: String,
        method: Int,
        inputs: Map<String, String>,
    ): ProviderAuthAuthorization = current().authorizeProvider(providerId, method, inputs)

    override suspend fun completeProviderOAuth(
        providerId: String,
        method: Int,
        code: String?,
    ): Boolean = current().completeProviderOAuth(providerId, method, code)

    override suspend fun setProviderApiKey(
        providerId: String,
        key: String,
        extra: Map<String, String>,
    ): Boolean = current().setProviderApiKey(providerId, key, extra)

    override suspend fun removeProviderAuth(providerId: String): Boolean = current().removeProviderAuth(providerId)

    override suspend fun mcpServers(): List<McpServer> = current().mcpServers()

    override suspend fun addMcpServer(body: JsonObject): Map<String, McpAuthStatus> = current().addMcpServer(body)

    override suspend fun mcpAuth(name: String): McpAuthStart = current().mcpAuth(name)

    override suspend fun mcpAuthCallback(
        name: String,
        code: String,
    ): McpAuthStatus = current().mcpAuthCallback(name, code)

    override suspend fun removeMcpAuth(name: String): Boolean = current().removeMcpAuth(name)

    override suspend fun connectMcpServer(name: String): Boolean = current().connectMcpServer(name)

    override suspend fun disconnectMcpServer(name: String): Boolean = current().disconnectMcpServer(name)

    override suspend fun pathInfo(directory: String?): OpenCodePathInfo = current().pathInfo(directory)

    override suspend fun vcsInfo(directory: String): OpenCodeVcsInfo = current().vcsInfo(directory)

    override suspend fun vcsStatus(directory: String): List<OpenCodeFileChange> = current().vcsStatus(directory)

    override suspend fun projects(directory: String?): List<OpenCodeProject> = current().projects(directory)

    override suspend fun currentProject(directory: String?): OpenCodeProject = current().currentProject(directory)

    override suspend fun sessions(directory: String?): List<OpenCodeSession> = current().sessions(directory)

    override suspend fun projectSessions(directory: String): List<OpenCodeSession> = current().projectSessions(directory)

    override suspend fun archivedSessions(directory: String?): List<OpenCodeSession> = current().archivedSessions(directory)

    override suspend fun session(sessionId: String): OpenCodeSession = current().session(sessionId)

    override suspend fun createSession(
        directory: String?,
        title: String?,
    ): OpenCodeSession = current().createSession(directory, title)

    override suspend fun renameSession(
        sessionId: String,
        title: String,
        directory: String?,
    ): OpenCodeSession = current().renameSession(sessionId, title, directory)

    override suspend fun deleteSession(
        sessionId: String,
        directory: String?,
    ): Boolean = current().deleteSession(sessionId, directory)

    override suspend fun archiveSession(
        sessionId: String,
        directory: String?,
    ): OpenCodeSession = current().archiveSession(sessionId, directory)

    override suspend fun unarchiveSession(
        sessionId: String,
        directory: String?,
    ): OpenCodeSession = current().unarchiveSession(sessionId, directory)

    override suspend fun forkSession(
        sessionId: String,
        messageId: String?,
    ): OpenCodeSession = current().forkSession(sessionId, messageId)

    override suspend fun messages(sessionId: String): List<OpenCodeMessage> = current().messages(sessionId)

    override suspend fun sessionDiff(
        sessionId: String,
        messageId: String?,
        directory: String?,
    ): List<OpenCodeFileChange> = current().sessionDiff(sessionId, messageId, directory)

    override suspend fun summarizeSession(
        sessionId: String,
        providerId: String,
        modelId: String,
    ): Boolean = current().summarizeSession(sessionId, providerId, modelId)

    override suspend fun sessionTodo(
        sessionId: String,
        directory: String?,
    ): List<OpenCodeTodo> = current().sessionTodo(sessionId, directory)

    override suspend fun deleteMessage(
        sessionId: String,
        messageId: String,
    ): Boolean = current().deleteMessage(sessionId, messageId)

    override suspend fun promptAsync(
        sessionId: String,
        request: PromptRequest,
    ) = current().promptAsync(sessionId, request)

    override suspend fun abortSession(sessionId: String): Boolean = current().abortSession(sessionId)

    override suspend fun executeCommand(
        sessionId: String,
        command: String,
        arguments: String,
        agent: String?,
        provider: String?,
        model: String?,
    ) = current().executeCommand(sessionId, command, arguments, agent, provider, model)

    override suspend fun respondPermission(
        sessionId: String,
        permissionId: String,
        response: String,
        remember: Boolean,
    ): Boolean = current().respondPermission(sessionId, permissionId, response, remember)

    override suspend fun pendingQuestions(directory: String?): List<QuestionRequest> = current().pendingQuestions(directory)

    override suspend fun answerQuestion(
        requestId: String,
        answers: List<List<String>>,
        message: String?,
    ): Boolean = current().answerQuestion(requestId, answers, message)

    override suspend fun rejectQuestion(
        requestId: String,
        sessionId: String?,
    ): Boolean = current().rejectQuestion(requestId, sessionId)

    override suspend fun findFiles(
        directory: String,
        query: String,
        dirs: Boolean?,
        type: String?,
        limit: Int?,
    ): List<String> = current().findFiles(directory, query, dirs, type, limit)

    override suspend fun searchText(
        directory: String,
        pattern: String,
    ): List<OpenCodeSearchMatch> = current().searchText(directory, pattern)

    override suspend fun files(
        directory: String,
        path: String,
    ): List<OpenCodeFileNode> = current().files(directory, path)

    override suspend fun fileStatus(directory: String): List<OpenCodeFileChange> = current().fileStatus(directory)

    override suspend fun fileContent(
        directory: String,
        path: String,
    ): OpenCodeFileContent = current().fileContent(directory, path)

    override suspend fun commands(): List<OpenCodeCommand> = current().commands()

    override suspend fun skills(): List<OpenCodeSkill> = current().skills()

    override suspend fun updateConfig(body: JsonObject): JsonElement = current().updateConfig(body)

    override suspend fun vcsDiff(
        directory: String,
        mode: String,
        contextLines: Int?,
    ): List<OpenCodeFileChange> = current().vcsDiff(directory, mode, contextLines)

    /**
     * Null until a probe has completed; reading it never triggers detection.
     */
    val protocol: OpenCodeProtocol?
        get() = detectedState.value

    /** Reads the string `version` field of an `api/info` response body. */
    private fun versionOf(body: String): String? =
        runCatching {
            ((probeJson.parseToJsonElement(body) as? JsonObject)?.get("version") as? JsonPrimitive)
                ?.takeIf { it.isString }
                ?.content
        }.getOrNull()

    /**
     * Collapses a probe result to a protocol: both V2 outcomes count as V2, and only Legacy maps
     * to V1.
     */
    private fun Probe.protocolOrV1(): OpenCodeProtocol =
        when (this) {
            is Probe.V2, Probe.V2Unauthorized -> OpenCodeProtocol.V2
            is Probe.Legacy -> OpenCodeProtocol.V1
        }

    /**
     * Probe outcomes; only Legacy carries a health body, which health() returns unchanged.
     */
    sealed interface Probe {
        data class V2(val version: String) : Probe

        /**
         * Server answered with the V2 unauthorized tag; its version is unknown.
         */
        data object V2Unauthorized : Probe

        data class Legacy(val health: OpenCodeHealth) : Probe
    }

    /**
     * Status plus the fully read body text, which is empty when there was no body.
     */
    class ProbeResponse(val code: Int, val body: String)

    private companion object {
        const val UNAUTHORIZED_TAG = "UnauthorizedError"
        /**
         * A separate parser reads only the version and _tag fields during detection; the injected
         * json is used for V1 health decoding and by the delegate clients.
         */
        val probeJson = Json { ignoreUnknownKeys = true }
    }
}
