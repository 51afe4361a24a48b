/*
 * Adapts an AntigravityManager store to the AgentProvider and ActiveChatSession contracts, so the
 * app can drive local Antigravity sessions through the same calls it uses for other backends.
 * Session reads go to the store's records map under a lock on that map, and blocking file or
 * process work is moved onto Dispatchers.IO with withContext. Prompts flow from sendPrompt: it may
 * set a title first, then resolves model defaults, stores any changed fields and hands the message
 * to the store. Questions and permission replies are passed to the store's interactions object,
 * and many configuration, provider and MCP operations go to throwUnsupported.
 */
package app.runtime2

import app.session.ActiveChatSession
import app.backend.AgentConnectionState
import app.agent.AgentKind
import app.backend.BackendCapabilities
import app.permission.PermissionReply
import app.project.ProjectInfo
import app.session.ProviderLocation
import app.session.SessionLocation
import app.prompts.resolveRequestWithDefaults
import app.support.throwUnsupported
import app.workspace.AntigravityWorkspaceFiles
import com.dalvaro.andcode.core.api.OpenCodeAgent
import com.dalvaro.andcode.core.api.OpenCodeHealth
import com.dalvaro.andcode.core.api.OpenCodeSession
import com.dalvaro.andcode.core.api.OpenCodeTime
import com.dalvaro.andcode.core.api.PromptRequest
import com.dalvaro.andcode.core.storage.DeviceStorage
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonElement
import com.dalvaro.andcode.core.api.ConfiguredProvider
import com.dalvaro.andcode.core.api.McpAuthStart
import com.dalvaro.andcode.core.api.McpAuthStatus
import com.dalvaro.andcode.core.api.McpServer
import com.dalvaro.andcode.core.api.OpenCodeCommand
import com.dalvaro.andcode.core.api.OpenCodeFileChange
import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.OpenCodeSkill
import com.dalvaro.andcode.core.api.OpenCodeTodo
import com.dalvaro.andcode.core.api.ProviderAuthAuthorization
import com.dalvaro.andcode.core.api.ProviderAuthMethod
import com.dalvaro.andcode.core.api.ProviderCatalog
import com.dalvaro.andcode.core.api.QuestionRequest

internal class AntigravityProvider(
    @JvmField internal val store: AntigravityManager,
) : ActiveChatSession {
    override val id = "antigravity-local"
    override val agent = AgentKind.ANTIGRAVITY
    override val displayName = "Antigravity"
    override val location = ProviderLocation.LOCAL
    override val sessionLocation = SessionLocation.LOCAL
    /**
     * Positional flags in the order the BackendCapabilities constructor declares them; read that
     * constructor before changing any one of them.
     */
    override fun capabilities() =
        BackendCapabilities(true, true, true, false, false, true, false, false, false, false, false, true)
    private val _status = MutableStateFlow<AgentConnectionState>(AgentConnectionState.Available)
    override val connectionState: StateFlow<AgentConnectionState> = _status.asStateFlow()
    override val isAvailable = true
    override val isEnabled = true
    /**
     * File views rooted in the store's data directory, with the workspace and the environment
     * rootfs kept as separate subdirectories.
     */
    val storage = AntigravityWorkspaceFiles(
        File(store.dataDir, "workspace"),
        File(store.dataDir, "environment/rootfs"),
        DeviceStorage::mounts,
    )
    /**
     * Background scope for work that outlives a single call, such as the follow-up job in
     * sendPrompt; the SupervisorJob keeps one failed child from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val permissionModeFile = File(store.dataDir, "antigravity-permission-mode")
    /**
     * The saved mode is read once, at construction; if the file is missing or unreadable,
     * runCatching yields null and fromValue decides the mode.
     */
    private val _permissionMode = MutableStateFlow(
        PermissionMode.fromValue(runCatching { permissionModeFile.readText().trim() }.getOrNull()),
    )
    val permissionMode = _permissionMode.asStateFlow()

    /**
     * Sets the permission mode of [sessionId]'s chat record or, with no session, the saved default
     * that [permissionMode] shows; the files are written off the caller's thread.
     */
    fun setMode(mode: PermissionMode, sessionId: String?) {
        if (sessionId != null) {
            scope.launch { updateSessionFields(sessionId, null, null, mode.name) }
            return
        }
        _permissionMode.value = mode
        scope.launch { permissionModeFile.writeText(mode.wireName) }
    }

    override fun events() = store.events

    // What the Antigravity install, update and removal jobs read on the backend
    /** The agy model list the store keeps; an install drops it so it loads from the new agy. */
    internal val cache: AntigravityManager get() = store

    /** Whether agy is installed: Connected with its version after [refresh], null without it. */
    internal val statusTracker = StatusTracker()

    internal class StatusTracker {
        val state = MutableStateFlow<app.actions.ConnectedState?>(null)
    }

    override suspend fun refresh() {
        statusTracker.state.value = withContext(Dispatchers.IO) { store.readAgyVersion() }?.let { app.actions.ConnectedState(it) }
    }

    /** [refresh] for [agent] when it is this backend's. */
    suspend fun refreshAvailability(agent: AgentKind) {
        if (agent == this.agent) refresh()
    }

    /** The backend's health check, as the removal job runs it after the runtime closed. */
    suspend fun probeHealth() = checkHealth()

    val stateView get() = store.stateView

    override suspend fun initialize() {
        store.warmUp()
    }

    override suspend fun dispose() = Unit

    /**
     * The filter runs while holding the records lock and copies the matches into a new list, so
     * the mapping to OpenCodeSession runs after the lock is released; a null directory matches
     * every workspace.
     */
    override suspend fun listSessions(directory: String?): List<OpenCodeSession> =
        synchronized(store.records) {
            store.records.values.filter {
                !it.archived && (directory == null || it.workspace == directory)
            }
        }.map { it.toOpenCodeSession() }

    override suspend fun listArchivedSessions(directory: String?): List<OpenCodeSession> =
        synchronized(store.records) {
            store.records.values.filter {
                it.archived && (directory == null || it.workspace == directory)
            }
        }.map { it.toOpenCodeSession() }

    suspend fun getSessionInfo(sessionId: String): Any =
        loadSessionInfo(sessionId)

    /**
     * Each distinct workspace becomes a project whose id and path are the full workspace path;
     * "/workspace/app" is named "app", while "/" has an empty last segment and keeps "/" as its
     * name. The final distinctBy on id repeats the earlier distinct on the same strings.
     */
    override suspend fun listProjects(): List<ProjectInfo> = synchronized(store.records) {
        store.records.values
            .map { detail -> detail.workspace }
            .distinct()
    }
        .map { workspace ->
            ProjectInfo(
                workspace,
                workspace.substringAfterLast('/').ifBlank { workspace },
                workspace,
            )
        }
        .distinctBy { project -> project.id }

    /**
     * The id is made here, before the record exists, and the returned session fills a null
     * directory with "/workspace" and a null title with "Antigravity".
     */
    override suspend fun createSession(title: String?, directory: String?): OpenCodeSession {
        val sessionId = UUID.randomUUID().toString()
        withContext(Dispatchers.IO) { createRecord(sessionId, directory, title) }
        return OpenCodeSession(
            id = sessionId,
            directory = directory ?: "/workspace",
            title = title ?: "Antigravity",
            time = OpenCodeTime(System.currentTimeMillis(), System.currentTimeMillis()),
        )
    }

    override suspend fun renameSession(sessionId: String, title: String): OpenCodeSession =
        withContext(Dispatchers.IO) { setTitle(sessionId, title) }

    /**
     * The session is returned from the store's record after the resume task, not from its
     * arguments; if no record exists, checkNotNull throws IllegalStateException.
     */
    override suspend fun resumeSession(sessionId: String, directory: String?): OpenCodeSession {
        withContext(Dispatchers.IO) { resumeSessionTask(sessionId, directory) }
        return checkNotNull(store.record(sessionId)) { "Antigravity session not found" }.toOpenCodeSession()
    }

    /**
     * findSession and fetchSession use different lookup helpers, but both throw
     * IllegalStateException when their lookup returns null.
     */
    override suspend fun findSession(sessionId: String): OpenCodeSession =
        checkNotNull(
            withContext(Dispatchers.IO) { lookupSession(sessionId) },
        ) { "Antigravity session not found" }.toOpenCodeSession()

    override suspend fun fetchSession(sessionId: String): OpenCodeSession =
        checkNotNull(
            withContext(Dispatchers.IO) { findSessionRecord(sessionId) },
        ) { "Antigravity session not found" }.toOpenCodeSession()

    override suspend fun deleteSession(sessionId: String): Boolean =
        withContext(Dispatchers.IO) { removeSessionRecord(sessionId) }

    /**
     * Reports true whatever the store did with the abort.
     */
    override suspend fun abortSession(sessionId: String): Boolean {
        store.abortSession(sessionId)
        return true
    }

    override suspend fun sendPrompt(sessionId: String, request: PromptRequest) {
        val details = checkNotNull(store.record(sessionId)) { "Antigravity session not found" }
        // Read from the record as it stood before this call, so only an untitled session is
        // auto-titled, and the same flag also decides the follow-up job at the end.
        val shouldTitle = details.title == null
        if (shouldTitle) {
            // The first non-empty line of the prompt becomes the title, cut to 40 characters.
            request.text.lineSequence()
                .map { it.trim() }
                .firstOrNull { it.isNotEmpty() }
                ?.let { line -> if (line.length > 40) line.take(40).trimEnd() + "\u2026" else line }
                ?.let { title -> withContext(Dispatchers.IO) { autoTitle(sessionId, title) } }
        }
        val requestedModel = details.model
        val requestedVariant = details.variant
        // The session's stored model and variant are the requested values, and this call may
        // replace them with defaults.
        val effectiveRequest = request.resolveRequestWithDefaults(
            appType = "antigravity",
            modelName = requestedModel,
            variant = requestedVariant,
        )
        val model = effectiveRequest.modelId
        val variant = effectiveRequest.variant
        // The record is rewritten only when the resolved values differ, so later prompts start
        // from the values actually used.
        if (model != requestedModel || variant != requestedVariant) {
            withContext(Dispatchers.IO) { syncSessionFields(sessionId, model, variant) }
        }
        // Uses the permission mode stored on this session, not the permissionMode flow; getOrThrow
        // turns a failed send into an exception, so the job below is never launched for it.
        store.sendMessage(
            sessionId = sessionId,
            workspace = details.workspace,
            text = request.text,
            conversationId = details.conversationId,
            modelName = model,
            variant = variant,
            attachments = request.attachments,
            permissionMode = PermissionMode.fromValue(details.permissionMode),
        ).getOrThrow()
        // Launched only after a successful send and not awaited, so sendPrompt returns without
        // waiting for the job.
        if (shouldTitle) scope.launch { promptSendJob(sessionId, request) }
    }

    override suspend fun updateSessionFields(
        sessionId: String,
        model: String?,
        variant: String?,
        mode: String?,
    ) {
        withContext(Dispatchers.IO) { writeSessionFields(sessionId, model, variant, mode) }
    }

    override suspend fun getSessionTodos(sessionId: String, directory: String?): List<OpenCodeTodo> =
        withContext(Dispatchers.IO) { getTodosTask(sessionId, directory) }

    override suspend fun getSessionMessages(sessionId: String): List<OpenCodeMessage> =
        withContext(Dispatchers.IO) { getMessagesTask(sessionId) }

    override suspend fun sessionDetail(sessionId: String, directory: String?): OpenCodeSession =
        withContext(Dispatchers.IO) { loadSessionDetail(sessionId, directory) }

    override suspend fun deleteMessage(sessionId: String, messageId: String): Boolean {
        throwUnsupported("message delete")
    }

    override suspend fun session(sessionId: String) = checkNotNull(store.record(sessionId)) {
        "Session not found: $sessionId"
    }.toOpenCodeSession()

    /**
     * Every pending question in the store is returned; the directory argument is not used.
     */
    override suspend fun pendingQuestions(directory: String?): List<QuestionRequest> =
        store.interactions.pendingQuestions.values.map(PendingQuestion::request)

    override suspend fun answerQuestion(
        requestId: String,
        answers: List<List<String>>,
        directory: String?,
    ): Boolean = store.interactions.answer(requestId, answers)

    /**
     * The reason text is not passed on to the store.
     */
    override suspend fun rejectQuestion(requestId: String, reason: String): Boolean =
        store.interactions.reject(requestId)

    /**
     * Only requestId identifies the permission request; sessionId is not forwarded.
     */
    override suspend fun replyToPermission(
        sessionId: String,
        requestId: String,
        reply: PermissionReply,
        remember: Boolean,
    ): Boolean = store.interactions.replyPermission(requestId, reply, remember)

    /**
     * The workspace is the explicit directory, otherwise the session's workspace, otherwise
     * "/workspace". Because vcsDiff forwards only the workspace and timeoutMs, the 3 arrives as
     * the timeout and "unified" is dropped.
     */
    override suspend fun sessionDiff(sessionId: String, directory: String?, messageId: String?): List<OpenCodeFileChange> {
        val workspace = directory ?: store.record(sessionId)?.workspace ?: "/workspace"
        return vcsDiff(workspace, "unified", 3)
    }

    override suspend fun forkSession(sessionId: String, messageId: String): OpenCodeSession {
        throwUnsupported("session fork")
    }

    override suspend fun summarizeSession(
        sessionId: String,
        directory: String?,
        messageId: String?,
    ): Boolean {
        throwUnsupported("session summarization")
    }

    /**
     * A single fixed primary agent is reported.
     */
    override suspend fun agents(): List<OpenCodeAgent> =
        listOf(OpenCodeAgent("antigravity", "Antigravity", "primary", true))

    override suspend fun commands(): List<OpenCodeCommand> {
        throwUnsupported("commands")
    }

    override suspend fun skills(): List<OpenCodeSkill> {
        throwUnsupported("skills")
    }

    override suspend fun checkHealth() =
        withContext(Dispatchers.IO) { store.checkHealth() }

    /**
     * A failed health probe becomes an OpenCodeHealth with false and an empty string instead of an
     * exception.
     */
    override suspend fun health(): OpenCodeHealth =
        checkHealth().getOrElse { OpenCodeHealth(false, "") }

    override suspend fun config(): JsonElement {
        throwUnsupported("config")
    }

    override suspend fun updateConfig(config: JsonObject): JsonElement {
        throwUnsupported("config update")
    }

    override suspend fun configProviders(): List<ConfiguredProvider> {
        throwUnsupported("config providers")
    }

    override suspend fun providers(): ProviderCatalog =
        withContext(Dispatchers.IO) { loadModelCatalog() }

    override suspend fun providerAuthMethods(): Map<String, List<ProviderAuthMethod>> {
        throwUnsupported("provider auth methods")
    }

    override suspend fun authorizeProvider(providerId: String, method: Int, inputs: Map<String, String>): ProviderAuthAuthorization {
        throwUnsupported("provider OAuth authorization")
    }

    override suspend fun completeProviderOAuth(providerId: String, method: Int, code: String?): Boolean {
        throwUnsupported("provider OAuth callback")
    }

    override suspend fun setProviderApiKey(
        providerId: String,
        apiKey: String,
        extra: Map<String, String>,
    ): Boolean {
        throwUnsupported("provider API authentication")
    }

    override suspend fun removeProviderAuth(providerId: String): Boolean {
        throwUnsupported("provider authentication removal")
    }

    override suspend fun mcpServers(): List<McpServer> =
        withContext(Dispatchers.IO) { loadMcpServers() }

    override suspend fun addMcpServer(body: JsonObject): McpServer {
        return withContext(Dispatchers.IO) { registerMcp(body) }
    }

    override suspend fun connectMcpServer(serverId: String): Boolean {
        throwUnsupported("MCP connect")
    }

    override suspend fun disconnectMcpServer(serverId: String): Boolean {
        return withContext(Dispatchers.IO) { disconnectMcp(serverId) }
    }

    override suspend fun mcpAuth(serverId: String): McpAuthStart {
        throwUnsupported("MCP auth")
    }

    override suspend fun mcpAuthCallback(serverId: String, code: String): McpAuthStatus {
        throwUnsupported("MCP auth callback")
    }

    override suspend fun removeMcpAuth(serverId: String): Boolean {
        throwUnsupported("MCP remove auth")
    }

    override suspend fun vcsInfo(workspaceId: String?) =
        withContext(Dispatchers.IO) { vcsInfoTask(workspaceId) }

    override suspend fun vcsStatus(workspaceId: String?) =
        withContext(Dispatchers.IO) { vcsStatusTask(workspaceId) }

    override suspend fun vcsDiff(workspaceId: String?, mode: String, timeoutMs: Int?) =
        withContext(Dispatchers.IO) { vcsDiffTask(workspaceId, timeoutMs) }

    /**
     * Only the workspace, query and limit reach the task; includeHidden and runtimeId are not
     * used.
     */
    override suspend fun findFiles(
        workspaceId: String?,
        query: String,
        includeHidden: Boolean?,
        runtimeId: String?,
        limit: Int?,
    ) = withContext(Dispatchers.IO) { findFilesTask(workspaceId, query, limit) }

    override suspend fun searchText(
        workspaceId: String?,
        query: String,
    ) = withContext(Dispatchers.IO) { searchTextTask(workspaceId, query) }

    /**
     * getSessionInfo passes its session id into this workspaceId parameter.
     */
    suspend fun loadSessionInfo(workspaceId: String?): Any =
        withContext(Dispatchers.IO) { loadSessionInfoTask(workspaceId) }

    private companion object {
        /**
         * Converts a stored record into the API session shape, using the app-side session id; the
         * third time field is always null, and archivedAt goes into the fourth.
         */
        fun AntigravitySessionRecord.toOpenCodeSession() =
            OpenCodeSession(
                id = appSessionId,
                directory = workspace,
                title = title ?: "Antigravity",
                time = com.dalvaro.andcode.core.api.OpenCodeTime(createdAt, updatedAt, null, archivedAt),
            )
    }
}
