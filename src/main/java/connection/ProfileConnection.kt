/*
 * Adapts an OpenCode server client to the app's chat-backend interface: nearly every override
 * forwards to the matching OpenCodeApi call, sometimes in a different argument order
 * (createSession passes directory before title, sessionDiff passes messageId before directory). A
 * few calls combine requests. summarizeSession may read the provider catalog first, and
 * addMcpServer reads the server list back after adding. Every workspace call (vcs, find, search,
 * files) resolves a missing directory through directoryOf, which costs one extra path request each
 * time. Session and question calls pass a null directory straight to the api. The connection state
 * starts as Available, and no code in this class sets it again.
 */
package connection

import app.agent.Agent
import app.backend.AgentConnectionState
import app.backend.BackendCapabilities
import app.permission.PermissionResponse
import app.project.ProjectItem
import app.session.ActiveChatSession
import app.session.ProviderLocation
import com.dalvaro.andcode.core.api.ConfiguredProvider
import com.dalvaro.andcode.core.api.McpAuthStart
import com.dalvaro.andcode.core.api.McpAuthStatus
import com.dalvaro.andcode.core.api.McpServer
import com.dalvaro.andcode.core.api.OpenCodeAgent
import com.dalvaro.andcode.core.api.OpenCodeApi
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
import com.dalvaro.andcode.data.connection.ConnectionProfile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * An OpenCode server, reached through [api], as one chat backend of the app: the stored connection
 * [profile] paired with the client built from it. Its id is the profile's, so the sessions cached
 * for it survive a restart. Calls without a directory run in the server's own working directory.
 */
class ProfileConnection(
    val profile: ConnectionProfile,
    val api: OpenCodeApi,
    override val location: ProviderLocation = ProviderLocation.OPEN_CODE,
) : ActiveChatSession {
    override val id: String get() = profile.id

    override val displayName: String
        get() = profile.name.ifBlank { profile.baseUrl.substringAfter("://").trimEnd('/') }

    override val agent: Agent get() = Agent.OPEN_CODE

    /** A server backend: sessions, prompts, abort, fork, summarize, config and provider sign-in. */
    override fun capabilities() =
        BackendCapabilities(true, true, true, true, false, true, true, true, true, true, true, true)

    /**
     * This is the only writable handle to the state, and nothing in this class assigns to it, so
     * it stays Available for the connection's lifetime.
     */
    private val state = MutableStateFlow<AgentConnectionState>(AgentConnectionState.Available)
    /**
     * asStateFlow hands callers a read-only view, so they can observe the state but never set it.
     */
    override val connectionState: StateFlow<AgentConnectionState> = state.asStateFlow()

    override val supportsServerControls: Boolean get() = true

    /**
     * Each call returns whatever flow the api returns; this class adds no buffering or filtering.
     */
    override fun events(): Flow<OpenCodeEvent> = api.events()

    override suspend fun health(): OpenCodeHealth = api.health()

    /** The directory a call runs in: the one given, else the server's own. */
    private suspend fun directoryOf(directory: String?): String = directory ?: api.pathInfo().directory

    /**
     * The directory, null included, goes to the api unchanged; it is not resolved through
     * directoryOf like the workspace calls below.
     */
    override suspend fun listSessions(directory: String?): List<OpenCodeSession> = api.sessions(directory)

    override suspend fun listArchivedSessions(directory: String?): List<OpenCodeSession> = api.archivedSessions(directory)

    /**
     * Projects with a blank worktree or the root "/" are dropped. A project without a name takes
     * the last path segment, e.g. "/home/u/app" becomes "app". The worktree fills both the first
     * and third ProjectItem arguments.
     */
    override suspend fun listProjects(): List<ProjectItem> =
        api.projects().filter { it.worktree.isNotBlank() && it.worktree != "/" }.map { project ->
            ProjectItem(project.worktree, project.name ?: project.worktree.substringAfterLast('/'), project.worktree)
        }

    override suspend fun session(sessionId: String): OpenCodeSession = api.session(sessionId)

    /**
     * The interface takes the title first, but the api takes the directory first, so the two are
     * swapped here.
     */
    override suspend fun createSession(title: String?, directory: String?): OpenCodeSession =
        api.createSession(directory, title)

    override suspend fun renameSession(sessionId: String, title: String): OpenCodeSession =
        api.renameSession(sessionId, title)

    override suspend fun forkSession(sessionId: String, messageId: String): OpenCodeSession =
        api.forkSession(sessionId, messageId)

    override suspend fun archiveSession(sessionId: String): OpenCodeSession = api.archiveSession(sessionId)

    override suspend fun unarchiveSession(sessionId: String): OpenCodeSession = api.unarchiveSession(sessionId)

    override suspend fun deleteSession(sessionId: String): Boolean = api.deleteSession(sessionId)

    override suspend fun abortSession(sessionId: String): Boolean = api.abortSession(sessionId)

    /** Without a model the server's default model of the first connected provider compacts. */
    override suspend fun summarizeSession(sessionId: String, providerId: String?, modelId: String?): Boolean {
        // Both ids must be non-null to use the caller's model; if only one is given, the pair is
        // ignored and the catalog default is used.
        if (providerId != null && modelId != null) return api.summarizeSession(sessionId, providerId, modelId)
        val catalog = api.providers()
        // The connected providers are checked in order, and the first one that has an entry in the
        // default map wins. Example: connected [a, b] with default {b: m} picks b. If no connected
        // provider has a default, the method returns false without sending any summarize request.
        val provider = catalog.connected.firstOrNull { it in catalog.default } ?: return false
        // getValue cannot fail here, because the provider was chosen only if it is a key of
        // catalog.default.
        return api.summarizeSession(sessionId, provider, catalog.default.getValue(provider))
    }

    override suspend fun getSessionMessages(sessionId: String): List<OpenCodeMessage> = api.messages(sessionId)

    override suspend fun deleteMessage(sessionId: String, messageId: String): Boolean =
        api.deleteMessage(sessionId, messageId)

    override suspend fun getSessionTodos(sessionId: String, directory: String?): List<OpenCodeTodo> =
        api.sessionTodo(sessionId, directory)

    /**
     * The api takes messageId before directory, the reverse of this interface.
     */
    override suspend fun sessionDiff(sessionId: String, directory: String?, messageId: String?): List<OpenCodeFileChange> =
        api.sessionDiff(sessionId, messageId, directory)

    override suspend fun sendPrompt(sessionId: String, request: PromptRequest) = api.promptAsync(sessionId, request)

    override suspend fun pendingQuestions(directory: String?): List<QuestionRequest> = api.pendingQuestions(directory)

    override suspend fun answerQuestion(requestId: String, answers: List<List<String>>, directory: String?): Boolean =
        api.answerQuestion(requestId, answers)

    override suspend fun rejectQuestion(requestId: String, reason: String): Boolean = api.rejectQuestion(requestId)

    /**
     * Only the response value of the PermissionResponse goes to the server, together with the
     * remember flag.
     */
    override suspend fun replyToPermission(
        sessionId: String,
        requestId: String,
        reply: PermissionResponse,
        remember: Boolean,
    ): Boolean = api.respondPermission(sessionId, requestId, reply.response, remember)

    override suspend fun agents(): List<OpenCodeAgent> = api.agents()

    override suspend fun commands(): List<OpenCodeCommand> = api.commands()

    override suspend fun skills(): List<OpenCodeSkill> = api.skills()

    override suspend fun config(): JsonElement = api.config()

    override suspend fun updateConfig(config: JsonObject): JsonElement = api.updateConfig(config)

    override suspend fun providers(): ProviderCatalog = api.providers()

    override suspend fun configProviders(): List<ConfiguredProvider> = api.configProviders()

    override suspend fun providerAuthMethods(): Map<String, List<ProviderAuthMethod>> = api.providerAuthMethods()

    override suspend fun authorizeProvider(providerId: String, method: Int, inputs: Map<String, String>): ProviderAuthAuthorization =
        api.authorizeProvider(providerId, method, inputs)

    override suspend fun completeProviderOAuth(providerId: String, method: Int, code: String?): Boolean =
        api.completeProviderOAuth(providerId, method, code)

    override suspend fun setProviderApiKey(providerId: String, apiKey: String, extra: Map<String, String>): Boolean =
        api.setProviderApiKey(providerId, apiKey, extra)

    override suspend fun removeProviderAuth(providerId: String): Boolean = api.removeProviderAuth(providerId)

    override suspend fun mcpServers(): List<McpServer> = api.mcpServers()

    /** The server answers with the status of each server it added; the added one is read back from the list. */
    override suspend fun addMcpServer(config: JsonObject): McpServer {
        // The result maps each added server's name to its status; only its keys and the
        // status/error of the chosen entry are used below.
        val statuses = api.addMcpServer(config)
        // An empty result throws an IllegalStateException, so callers see a failure rather than a
        // server with no name.
        val name = statuses.keys.firstOrNull() ?: error("The server added no MCP server")
        // The full list is read again so the returned server carries everything the server
        // reports. If the name is not in the list yet, a server is built from the add call's
        // status and error, and getValue is safe there because the name came from that map's keys.
        return api.mcpServers().firstOrNull { it.name == name }
            ?: McpServer(name, status = statuses.getValue(name).status, error = statuses.getValue(name).error)
    }

    override suspend fun connectMcpServer(name: String): Boolean = api.connectMcpServer(name)

    override suspend fun disconnectMcpServer(name: String): Boolean = api.disconnectMcpServer(name)

    override suspend fun mcpAuth(name: String): McpAuthStart = api.mcpAuth(name)

    override suspend fun mcpAuthCallback(name: String, code: String): McpAuthStatus = api.mcpAuthCallback(name, code)

    override suspend fun removeMcpAuth(name: String): Boolean = api.removeMcpAuth(name)

    /**
     * With a null directory each call first asks the server for its path, and the answer is not
     * cached, so every call makes two requests.
     */
    override suspend fun vcsInfo(directory: String?): OpenCodeVcsInfo = api.vcsInfo(directoryOf(directory))

    override suspend fun vcsStatus(directory: String?): List<OpenCodeFileChange> = api.vcsStatus(directoryOf(directory))

    override suspend fun vcsDiff(directory: String?, mode: String, contextLines: Int?): List<OpenCodeFileChange> =
        api.vcsDiff(directoryOf(directory), mode, contextLines)

    override suspend fun findFiles(directory: String?, query: String, dirs: Boolean?, type: String?, limit: Int?): List<String> =
        api.findFiles(directoryOf(directory), query, dirs, type, limit)

    override suspend fun searchText(directory: String?, pattern: String): List<OpenCodeSearchMatch> =
        api.searchText(directoryOf(directory), pattern)

    /**
     * The api takes the resolved directory first and then the path inside it.
     */
    override suspend fun listFiles(path: String, directory: String?): List<OpenCodeFileNode> =
        api.files(directoryOf(directory), path)

    override suspend fun readFile(path: String, directory: String?): OpenCodeFileContent =
        api.fileContent(directoryOf(directory), path)

    override suspend fun fileStatus(directory: String?, path: String?): List<OpenCodeFileChange> =
        api.fileStatus(directoryOf(directory))
}
