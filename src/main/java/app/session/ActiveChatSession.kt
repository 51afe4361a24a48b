package app.session

import app.agent.Agent
import app.backend.AgentConnectionState
import app.backend.BackendCapabilities
import app.permission.PermissionResponse
import app.project.ProjectItem
import com.dalvaro.andcode.core.api.ConfiguredProvider
import com.dalvaro.andcode.core.api.McpAuthStart
import com.dalvaro.andcode.core.api.McpAuthStatus
import com.dalvaro.andcode.core.api.McpServer
import com.dalvaro.andcode.core.api.OpenCodeAgent
import com.dalvaro.andcode.core.api.OpenCodeCommand
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.OpenCodeFileChange
import com.dalvaro.andcode.core.api.OpenCodeFileContent
import com.dalvaro.andcode.core.api.OpenCodeFileNode
import com.dalvaro.andcode.core.api.OpenCodeHealth
import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.OpenCodeSearchMatch
import com.dalvaro.andcode.core.api.OpenCodeSession
import com.dalvaro.andcode.core.api.OpenCodeSkill
import com.dalvaro.andcode.core.api.OpenCodeTodo
import com.dalvaro.andcode.core.api.OpenCodeVcsInfo
import com.dalvaro.andcode.core.api.PromptRequest
import com.dalvaro.andcode.core.api.ProviderAuthAuthorization
import com.dalvaro.andcode.core.api.ProviderAuthMethod
import com.dalvaro.andcode.core.api.ProviderCatalog
import com.dalvaro.andcode.core.api.QuestionRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * One chat backend the app talks to: an OpenCode server, or a local agent (Claude Code,
 * Antigravity) that answers the same calls. Screens, the session monitor and the schedules drive
 * sessions only through this interface.
 */
interface ActiveChatSession {
    /** Stable id of the backend (a runtime id), used as the key of its cached sessions. */
    val id: String

    /** The id under the name SessionMonitor hands to its callbacks (the server the event came from). */
    val serverId: String get() = id

    /** The id as a RuntimeSessionRef names its backend. */
    val runtimeId: String get() = id

    /** The id as ApplicationSupplier compares it with the local runtime's ("local-android"). */
    val hostNodeId: String get() = id

    /** Name shown for the backend in lists and notifications. */
    val displayName: String

    /** The agent behind the backend (OpenCode, Claude Code, Antigravity, Codex). */
    val agent: Agent

    /** Whether the backend runs on this device or on a server. */
    val location: ProviderLocation

    /** Where the backend's sessions live; the backend's own [location] unless it says otherwise. */
    val sessionLocation: SessionLocation get() = location

    /** [location] under the name the usage loader reads. */
    val kind: SessionLocation get() = location

    /** [location] under the name the provider settings read. */
    fun activeSession(): ProviderLocation = location

    /** [sessionLocation] under the name the settings actions call (h-set2). */
    fun location(): SessionLocation = sessionLocation

    /** What the backend supports: abort, resume, queued prompts, tools, login. */
    fun capabilities(): BackendCapabilities

    /** The backend's connection state as the runtime list shows it. */
    val connectionState: StateFlow<AgentConnectionState>

    val isAvailable: Boolean get() = true

    val isEnabled: Boolean get() = true

    /** Whether file contents travel as raw bytes rather than text. */
    val supportsByteWorkspaceFiles: Boolean get() = false

    /** Whether the server controls (restart, stop, logs) apply to this backend. */
    val supportsServerControls: Boolean get() = false

    /** The backend's live events: session, message, permission and question updates. */
    fun events(): Flow<OpenCodeEvent>

    /** Called once the backend is registered, before its first session call. */
    suspend fun initialize() = Unit

    /** Called when the backend is removed; releases what [initialize] started. */
    suspend fun dispose() = Unit

    /** Reloads whatever the backend caches (sessions, agents). */
    suspend fun refresh() = Unit

    suspend fun reloadAgents() = Unit

    suspend fun health(): OpenCodeHealth

    /** [health] as a Result, for callers that retry on failure. */
    suspend fun checkHealth(): Result<OpenCodeHealth> = runCatching { health() }

    suspend fun listSessions(directory: String? = null): List<OpenCodeSession>

    /** Whether this runtime holds the session [sessionId]; a failed listing throws. */
    suspend fun hasSession(sessionId: String): Boolean = listSessions().any { it.id == sessionId }

    suspend fun listArchivedSessions(directory: String?): List<OpenCodeSession>

    /** The project folders the backend's sessions work in. */
    suspend fun listProjects(): List<ProjectItem>

    suspend fun session(sessionId: String): OpenCodeSession

    /** [session] under the names the session loaders use. */
    suspend fun findSession(sessionId: String): OpenCodeSession = session(sessionId)

    /** [session] under the name loadSession reads it by. */
    suspend fun getSession(sessionId: String): OpenCodeSession = session(sessionId)

    suspend fun fetchSession(sessionId: String): OpenCodeSession = session(sessionId)

    /** The session as it stands in [directory]. */
    suspend fun sessionDetail(sessionId: String, directory: String?): OpenCodeSession = session(sessionId)

    suspend fun createSession(title: String?, directory: String?): OpenCodeSession

    /** Opens an existing session again so that it takes prompts. */
    suspend fun resumeSession(sessionId: String, directory: String?): OpenCodeSession = session(sessionId)

    /** Readies a chat in [cwd] (SessionInitializer): the session [resume] names is opened again. */
    suspend fun prepareSession(projectId: String?, cwd: String?, resume: String?) {
        if (resume != null) resumeSession(resume, cwd)
    }

    suspend fun renameSession(sessionId: String, title: String): OpenCodeSession

    /** Stores the model, variant and mode the session's next prompt uses. */
    suspend fun updateSessionFields(sessionId: String, model: String?, variant: String?, mode: String?): Unit =
        throw UnsupportedOperationException("session fields")

    suspend fun forkSession(sessionId: String, messageId: String): OpenCodeSession

    suspend fun archiveSession(sessionId: String): OpenCodeSession =
        throw UnsupportedOperationException("session archive")

    suspend fun unarchiveSession(sessionId: String): OpenCodeSession =
        throw UnsupportedOperationException("session unarchive")

    suspend fun deleteSession(sessionId: String): Boolean

    /** Asks the backend to stop the session's running turn; true when it accepted. */
    suspend fun abortSession(sessionId: String): Boolean

    suspend fun summarizeSession(sessionId: String, providerId: String?, modelId: String?): Boolean

    suspend fun getSessionMessages(sessionId: String): List<OpenCodeMessage>

    /** [getSessionMessages] under the names the chat loaders use. */
    suspend fun messages(sessionId: String): List<OpenCodeMessage> = getSessionMessages(sessionId)

    suspend fun getMessages(sessionId: String): List<OpenCodeMessage> = messages(sessionId)

    suspend fun loadMessages(sessionId: String): List<OpenCodeMessage> = messages(sessionId)

    suspend fun fetchMessages(sessionId: String): List<OpenCodeMessage> = messages(sessionId)

    /** Messages read from the session's transcript on disk, or null when there are none. */
    suspend fun transcriptMessages(sessionId: String): List<OpenCodeMessage>? = null

    suspend fun deleteMessage(sessionId: String, messageId: String): Boolean

    suspend fun getSessionTodos(sessionId: String, directory: String?): List<OpenCodeTodo> = emptyList()

    suspend fun sessionDiff(sessionId: String, directory: String?, messageId: String?): List<OpenCodeFileChange>

    suspend fun sendPrompt(sessionId: String, request: PromptRequest)

    /** Questions the agent is waiting on, for one directory or (null) all of them. */
    suspend fun pendingQuestions(directory: String?): List<QuestionRequest>

    suspend fun answerQuestion(requestId: String, answers: List<List<String>>, directory: String?): Boolean =
        throw UnsupportedOperationException("question answers")

    /** Answers one question with a chosen option or, when given, a typed answer. */
    suspend fun replyQuestion(sessionId: String, requestId: String, answer: String, customAnswer: String?) {
        answerQuestion(requestId, listOf(listOf(customAnswer ?: answer)), null)
    }

    suspend fun rejectQuestion(requestId: String, reason: String): Boolean

    /** Answers a permission request; [remember] keeps the answer for later requests of its kind. */
    suspend fun replyToPermission(
        sessionId: String,
        requestId: String,
        reply: PermissionResponse,
        remember: Boolean,
    ): Boolean

    /** [replyToPermission] under the name the inbox answers by. */
    suspend fun respondToPermission(sessionId: String, requestId: String, reply: PermissionResponse, remember: Boolean): Boolean =
        replyToPermission(sessionId, requestId, reply, remember)

    /** A reply of [text] to [sessionId] with the model and agent of its last message, so the turn goes on as it ran. */
    suspend fun buildPromptRequest(sessionId: String, text: String): PromptRequest {
        val last = messages(sessionId).lastOrNull()?.info
        val model = last?.effectiveModel
        return PromptRequest(text = text, providerId = model?.providerId, modelId = model?.modelId, agent = last?.agent)
    }

    suspend fun agents(): List<OpenCodeAgent>

    /** [agents] under the name the session manager loads them by. */
    suspend fun fetchAgents(): List<OpenCodeAgent> = agents()

    suspend fun commands(): List<OpenCodeCommand>

    suspend fun skills(): List<OpenCodeSkill>

    suspend fun config(): JsonElement

    suspend fun updateConfig(config: JsonObject): JsonElement

    /** The providers and models the backend offers, with its defaults and the connected ones. */
    suspend fun providers(): ProviderCatalog

    /** [providers] under the name the session manager loads it by. */
    suspend fun fetchProviders(): ProviderCatalog = providers()

    suspend fun configProviders(): List<ConfiguredProvider>

    suspend fun providerAuthMethods(): Map<String, List<ProviderAuthMethod>>

    suspend fun authorizeProvider(providerId: String, method: Int, inputs: Map<String, String>): ProviderAuthAuthorization

    suspend fun completeProviderOAuth(providerId: String, method: Int, code: String?): Boolean

    suspend fun setProviderApiKey(providerId: String, apiKey: String, extra: Map<String, String> = emptyMap()): Boolean

    suspend fun removeProviderAuth(providerId: String): Boolean

    suspend fun mcpServers(): List<McpServer>

    suspend fun addMcpServer(config: JsonObject): McpServer

    suspend fun connectMcpServer(name: String): Boolean

    suspend fun disconnectMcpServer(name: String): Boolean

    suspend fun mcpAuth(name: String): McpAuthStart

    suspend fun mcpAuthCallback(name: String, code: String): McpAuthStatus

    suspend fun removeMcpAuth(name: String): Boolean

    /** Starts [name]'s MCP OAuth sign-in and hands its authorization URL to [onAuthorizationUrl]. */
    suspend fun mcpAuthenticate(name: String, onAuthorizationUrl: (String) -> Unit) = onAuthorizationUrl(mcpAuth(name).authorizationUrl)

    suspend fun vcsInfo(directory: String?): OpenCodeVcsInfo

    suspend fun vcsStatus(directory: String?): List<OpenCodeFileChange>

    suspend fun vcsDiff(directory: String?, mode: String, contextLines: Int?): List<OpenCodeFileChange>

    suspend fun findFiles(directory: String?, query: String, dirs: Boolean?, type: String?, limit: Int?): List<String>

    suspend fun searchText(directory: String?, pattern: String): List<OpenCodeSearchMatch>

    suspend fun listFiles(path: String, directory: String?): List<OpenCodeFileNode> =
        throw UnsupportedOperationException("file list")

    suspend fun readFile(path: String, directory: String?): OpenCodeFileContent =
        throw UnsupportedOperationException("file read")

    /** Saves [content] over [path] unless the file no longer holds [expectedContent]; gives the saved text. */
    suspend fun writeTextFile(directory: String, path: String, content: String, expectedContent: String?): String =
        throw UnsupportedOperationException("file write")

    /** The entries of the folder [path], as the file browser lists them. */
    suspend fun files(path: String): List<OpenCodeFileNode> = listFiles(".", path)

    /** The local file behind [path] in [directory], or null when the backend keeps its files elsewhere. */
    suspend fun fileFor(directory: String, path: String): java.io.File? = null

    /** Deletes the file [path] in [directory]. */
    suspend fun deleteFile(directory: String, path: String): Unit = throw UnsupportedOperationException("file delete")

    suspend fun fileStatus(directory: String?, path: String?): List<OpenCodeFileChange> = vcsStatus(directory)

    /** The backend's name as the notifications and schedules label it. */
    fun label(): String = displayName
}

/** The same backend, under the name the chat and settings code use for it. */
typealias SessionRepository = ActiveChatSession
