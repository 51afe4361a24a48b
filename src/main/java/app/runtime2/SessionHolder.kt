/*
 * The Codex chat backend: an ActiveChatSession over the Codex app-server that [processManager]
 * runs (callers name it processManager, manager, shell and source), and the workspace's files
 * (workspaceFiles, fileLineCounter). Sessions are the app-server's threads: thread/list lists them,
 * thread/read reads one (its turns become messages through CodexHistoryLoader), thread/start
 * creates one, turn/start sends a prompt (PromptRequestSender) and turn/interrupt stops the running
 * turn. The app-server's notifications go to [notifications] (FunctionAdapter kind 5), its
 * approval and question requests wait in the ProcessManager (RequestDispatcher kind 3); both reach
 * the chat through events(). removeProviderAuth signs the app-server's account out.
 */
package app.runtime2

import app.agent.Agent
import app.backend.AgentConnectionState
import app.backend.BackendCapabilities
import app.codex.CodexClient
import app.permission.PermissionResponse
import app.project.ProjectItem
import app.session.ActiveChatSession
import app.session.ProviderLocation
import app.support.throwUnsupported
import app.workspace.WorkspaceFiles
import com.dalvaro.andcode.core.api.ConfiguredProvider
import com.dalvaro.andcode.core.api.McpAuthStart
import com.dalvaro.andcode.core.api.McpAuthStatus
import com.dalvaro.andcode.core.api.McpServer
import com.dalvaro.andcode.core.api.OpenCodeAgent
import com.dalvaro.andcode.core.api.OpenCodeCommand
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.OpenCodeFileChange
import com.dalvaro.andcode.core.api.OpenCodeHealth
import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.OpenCodeModel
import com.dalvaro.andcode.core.api.OpenCodeSearchMatch
import com.dalvaro.andcode.core.api.OpenCodeSession
import com.dalvaro.andcode.core.api.OpenCodeSkill
import com.dalvaro.andcode.core.api.OpenCodeTime
import com.dalvaro.andcode.core.api.OpenCodeVcsInfo
import com.dalvaro.andcode.core.api.PromptAttachment
import com.dalvaro.andcode.core.api.PromptRequest
import com.dalvaro.andcode.core.api.ProviderAuthAuthorization
import com.dalvaro.andcode.core.api.ProviderAuthMethod
import com.dalvaro.andcode.core.api.ProviderCatalog
import com.dalvaro.andcode.core.api.QuestionRequest
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

class SessionHolder(
    @JvmField val processManager: ProcessManager,
    @JvmField val workspaceFiles: WorkspaceFiles,
) : ActiveChatSession {
    @JvmField val manager: ProcessManager = processManager

    val shell: ProcessManager get() = processManager

    val source: ProcessManager get() = processManager

    val fileLineCounter: WorkspaceFiles get() = workspaceFiles

    /** Signs out of the OpenAI account the app-server uses (Codex has that one provider). */
    override suspend fun removeProviderAuth(providerId: String): Boolean {
        processManager.connect().sendRequest("account/logout", null)
        return true
    }

    private val installation = MutableStateFlow<CodexInstallation?>(null)

    /** The Codex CLI as ensureSession last found it (AgentCoordinator reads session.stateView). */
    val session: SessionHolder get() = this

    /** The installed CLI and its version, or null while none was found. */
    val stateView: StateFlow<CodexInstallation?> = installation.asStateFlow()

    /** Looks up the installed CLI's version and keeps it in [stateView]. */
    suspend fun ensureSession() {
        installation.value = withContext(Dispatchers.IO) { processManager.version() }?.let(::CodexInstallation)
    }

    /**
     * The files changed in the workspace folder [directory] ("/workspace" when null), from git's
     * status and diff counts (GitChangeCollector): what a Codex session's diff shows.
     */
    override suspend fun sessionDiff(sessionId: String, directory: String?, messageId: String?): List<OpenCodeFileChange> =
        withContext(Dispatchers.IO) { GitChangeCollector(this@SessionHolder, directory ?: "/workspace").collect() }

    // The chat backend over the app-server.
    override val id: String = "codex-local"
    override val displayName: String = "Codex"
    override val agent: Agent = Agent.CODEX
    override val location: ProviderLocation = ProviderLocation.LOCAL

    override fun capabilities() =
        BackendCapabilities(true, true, true, false, true, true, false, false, false, false, false, true)

    override val connectionState = kotlinx.coroutines.flow.MutableStateFlow<AgentConnectionState>(AgentConnectionState.Available)

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val account = CodexSession(processManager)

    /** What the app-server's notifications update: the running turns, the thread messages and the chat's events. */
    val notifications = CodexClient(
        { scope.launch { runCatching { account.applyAuth(account.loadAuth()) } } },
        processManager.pendingApprovals,
        processManager.pendingQuestions,
        processManager.events,
    )

    init {
        @Suppress("UNCHECKED_CAST")
        processManager.notificationHandler =
            app.bridge.FunctionAdapter(5, notifications) as (String, JsonElement?) -> Unit
    }

    /** The models model/list gave (by id), its default model and whether it was read (PromptRequestSender). */
    @Volatile
    var models: Map<String, OpenCodeModel> = emptyMap()

    @Volatile
    var defaultModelId: String? = null

    @Volatile
    var modelListLoaded = false

    /** The app-server requests a prompt is sent with. */
    val client = Client()

    inner class Client {
        /** One request to the app-server and its result as it came. */
        suspend fun request(method: String, params: JsonObject?): JsonElement = processManager.connect().sendRequest(method, params)

        /** Starts a turn of thread [sessionId] with [text] and the image attachments; the turn is then the thread's running one. */
        suspend fun sendPrompt(
            sessionId: String,
            text: String,
            modelId: String?,
            effort: String?,
            serviceTier: String?,
            attachments: List<PromptAttachment>,
        ) {
            val result = request("turn/start", buildJsonObject {
                put("threadId", sessionId)
                put("input", buildJsonArray {
                    add(buildJsonObject { put("type", "text"); put("text", text) })
                    attachments.filter { it.mime.startsWith("image/") }.forEach { image ->
                        add(buildJsonObject { put("type", "image"); put("url", image.url) })
                    }
                })
                modelId?.takeIf { it.isNotBlank() }?.let { put("model", it) }
                effort?.let { put("effort", it) }
                serviceTier?.let { put("serviceTier", it) }
            }) as JsonObject
            ((result["turn"] as? JsonObject)?.getString("id"))?.let { notifications.activeTurns[sessionId] = it }
        }
    }

    /** Threads the running app-server has loaded (started or resumed), so that they take turns. */
    private val loadedThreads = java.util.concurrent.ConcurrentHashMap<String, ProcessManager.RunningProcess>()

    private val history = CodexHistoryLoader(
        HistoryCache(File(workspaceFiles.workspaceDir.parentFile ?: workspaceFiles.workspaceDir, "codex-history.json")),
        { false },
        // The app-server pages no thread items: the loader reads the whole thread instead.
        { throw HistoryRpcException(-32601L, "thread items are read whole") },
        { params -> ThreadReader(processManager).invoke(params ?: JsonObject(emptyMap())).getOrThrow() as JsonObject },
    )

    override fun events(): Flow<OpenCodeEvent> = processManager.events

    override suspend fun refresh() = ensureSession()

    override suspend fun health(): OpenCodeHealth =
        withContext(Dispatchers.IO) { processManager.version() }?.let { OpenCodeHealth(true, it) } ?: OpenCodeHealth(false, "")

    override suspend fun listSessions(directory: String?): List<OpenCodeSession> =
        threads(listThreadsJob(processManager, buildJsonObject { directory?.let { put("cwd", it) } }).getOrThrow() as JsonObject)

    override suspend fun listArchivedSessions(directory: String?): List<OpenCodeSession> =
        collectAllPages(emptySet(), 20) { params ->
            listThreadsJob(processManager, JsonObject(params + buildJsonObject { directory?.let { put("cwd", it) } })).getOrThrow() as JsonObject
        }.mapNotNull { it.toSession(archived = true) }

    override suspend fun listProjects(): List<ProjectItem> =
        listSessions(null).mapNotNull { it.directory }.distinct().map { ProjectItem(it, it.substringAfterLast('/'), it) }

    override suspend fun session(sessionId: String): OpenCodeSession =
        ((fetchJob(account, sessionId).getOrThrow() as JsonObject)["thread"] as? JsonObject)?.toSession()
            ?: error("Codex thread not found: $sessionId")

    override suspend fun createSession(title: String?, directory: String?): OpenCodeSession {
        val result = client.request("thread/start", buildJsonObject { directory?.let { put("cwd", it) } }) as JsonObject
        val thread = (result["thread"] as? JsonObject)?.toSession() ?: error("The app-server started no thread")
        processManager.runningProcess?.let { loadedThreads[thread.id] = it }
        return thread
    }

    override suspend fun resumeSession(sessionId: String, directory: String?): OpenCodeSession {
        val result = client.request("thread/resume", buildJsonObject { put("threadId", sessionId) }) as JsonObject
        processManager.runningProcess?.let { loadedThreads[sessionId] = it }
        return (result["thread"] as? JsonObject)?.toSession() ?: session(sessionId)
    }

    override suspend fun renameSession(sessionId: String, title: String): OpenCodeSession = throwUnsupported("session rename")

    override suspend fun forkSession(sessionId: String, messageId: String): OpenCodeSession = throwUnsupported("session fork")

    override suspend fun deleteSession(sessionId: String): Boolean = throwUnsupported("session delete")

    override suspend fun summarizeSession(sessionId: String, providerId: String?, modelId: String?): Boolean =
        throwUnsupported("session summarization")

    /** Stops the thread's running turn; false when none runs. */
    override suspend fun abortSession(sessionId: String): Boolean {
        val turnId = notifications.activeTurns[sessionId] ?: return false
        client.request("turn/interrupt", buildJsonObject { put("threadId", sessionId); put("turnId", turnId) })
        return true
    }

    /** The thread's stored turns (read once, CodexHistoryLoader) with the messages its notifications gave since. */
    override suspend fun getSessionMessages(sessionId: String): List<OpenCodeMessage> {
        val live = notifications.messageCache.messages.value[sessionId].orEmpty()
        return (history.withSessionLock(sessionId).associateBy { it.info.id } + live.associateBy { it.info.id }).values.toList()
    }

    override suspend fun deleteMessage(sessionId: String, messageId: String): Boolean = throwUnsupported("message delete")

    /** Sends [request] as a turn of thread [sessionId], loading the thread into the app-server first when it is not. */
    override suspend fun sendPrompt(sessionId: String, request: PromptRequest) {
        history.awaitHistoryBeforeSend(sessionId, 10_000L)
        val running = processManager.connect().let { processManager.runningProcess }
        if (running == null || loadedThreads[sessionId] !== running) resumeSession(sessionId, null)
        sendPromptRequest(request, this, sessionId)
    }

    /** Suspends until no turn of this backend runs (WaitForIdleAction); the idle notification clears a thread's turn before it is announced. */
    suspend fun awaitIdle() = coroutineScope {
        val idle = async(start = CoroutineStart.UNDISPATCHED) {
            events().first { it is OpenCodeEvent.SessionIdle && notifications.activeTurns.isEmpty() }
        }
        if (notifications.activeTurns.isEmpty()) idle.cancel() else idle.await()
    }

    override suspend fun pendingQuestions(directory: String?): List<QuestionRequest> =
        processManager.pendingQuestions.values.map { it.request }

    /** Answers a requestUserInput request: each question's answers under its id. */
    override suspend fun answerQuestion(requestId: String, answers: List<List<String>>, directory: String?): Boolean {
        val pending = processManager.pendingQuestions.remove(requestId) ?: return false
        respond(pending.rpcId, buildJsonObject {
            putJsonObject("answers") {
                pending.questionIds.forEachIndexed { index, questionId ->
                    putJsonObject(questionId) { put("answers", buildJsonArray { answers.getOrNull(index).orEmpty().forEach { add(JsonPrimitive(it)) } }) }
                }
            }
        })
        return true
    }

    override suspend fun rejectQuestion(requestId: String, reason: String): Boolean =
        answerQuestion(requestId, emptyList(), null)

    /** Answers an approval request: a command or file change is accepted (for the session when remembered) or declined; requested permissions are granted as asked, or none. */
    override suspend fun replyToPermission(sessionId: String, requestId: String, reply: PermissionResponse, remember: Boolean): Boolean {
        val pending = processManager.pendingApprovals.remove(requestId) ?: return false
        val accepted = reply != PermissionResponse.REJECT
        respond(pending.rpcId, buildJsonObject {
            if (pending.kind == ApprovalKind.PERMISSIONS) {
                put("permissions", if (accepted) pending.requestedPermissions ?: JsonObject(emptyMap()) else JsonObject(emptyMap()))
            } else {
                put("decision", if (!accepted) "decline" else if (remember || reply == PermissionResponse.ALWAYS) "acceptForSession" else "accept")
            }
        })
        return true
    }

    private suspend fun respond(rpcId: JsonElement, result: JsonObject) {
        checkNotNull(processManager.runningProcess) { "The Codex app-server is not running" }.client.sendResponse(rpcId, result)
    }

    override suspend fun agents(): List<OpenCodeAgent> = listOf(OpenCodeAgent("codex", "Codex", "primary", true))

    override suspend fun commands(): List<OpenCodeCommand> = emptyList()

    override suspend fun skills(): List<OpenCodeSkill> = emptyList()

    override suspend fun config(): JsonElement = throwUnsupported("config")

    override suspend fun updateConfig(config: JsonObject): JsonElement = throwUnsupported("config update")

    /** The app-server's OpenAI models and whether an account is signed in (ParallelStatusLoader); the models are kept for prompts. */
    override suspend fun providers(): ProviderCatalog = coroutineScope {
        ParallelStatusLoader(account)(this).also { catalog ->
            catalog.all.firstOrNull()?.let { models = it.models }
        }
    }

    override suspend fun configProviders(): List<ConfiguredProvider> = throwUnsupported("config providers")

    override suspend fun providerAuthMethods(): Map<String, List<ProviderAuthMethod>> = throwUnsupported("provider auth methods")

    override suspend fun authorizeProvider(providerId: String, method: Int, inputs: Map<String, String>): ProviderAuthAuthorization =
        throwUnsupported("provider OAuth authorization")

    override suspend fun completeProviderOAuth(providerId: String, method: Int, code: String?): Boolean = throwUnsupported("provider OAuth callback")

    /** Signs the app-server in with an OpenAI API key ("account/login/start"), as CodexSignIn's key does. */
    override suspend fun setProviderApiKey(providerId: String, apiKey: String, extra: Map<String, String>): Boolean {
        processManager.connect().sendRequest("account/login/start", buildJsonObject { put("type", "apiKey"); put("apiKey", apiKey) })
        return true
    }

    /** The CLI's MCP servers (`codex mcp list --json`). */
    override suspend fun mcpServers(): List<McpServer> = withContext(Dispatchers.IO) { loadCodexMcpServers(processManager) }

    override suspend fun addMcpServer(config: JsonObject): McpServer = throwUnsupported("MCP add")

    override suspend fun connectMcpServer(name: String): Boolean = throwUnsupported("MCP connect")

    /** Removes the server from the CLI's config (`codex mcp remove`); a failing remove throws with the CLI's output. */
    override suspend fun disconnectMcpServer(name: String): Boolean {
        withContext(Dispatchers.IO) { McpServerRemover(processManager, name).remove() }
        return true
    }

    override suspend fun mcpAuth(name: String): McpAuthStart = throwUnsupported("MCP auth")

    override suspend fun mcpAuthCallback(name: String, code: String): McpAuthStatus = throwUnsupported("MCP auth callback")

    override suspend fun removeMcpAuth(name: String): Boolean = throwUnsupported("MCP remove auth")

    override suspend fun vcsInfo(directory: String?): OpenCodeVcsInfo = throwUnsupported("VCS info")

    override suspend fun vcsStatus(directory: String?): List<OpenCodeFileChange> =
        withContext(Dispatchers.IO) { GitChangeCollector(this@SessionHolder, directory ?: "/workspace").collect() }

    override suspend fun vcsDiff(directory: String?, mode: String, contextLines: Int?): List<OpenCodeFileChange> = vcsStatus(directory)

    override suspend fun findFiles(directory: String?, query: String, dirs: Boolean?, type: String?, limit: Int?): List<String> =
        throwUnsupported("file search")

    override suspend fun searchText(directory: String?, pattern: String): List<OpenCodeSearchMatch> = throwUnsupported("text search")

    companion object {
        /** Keeps model/list's models (by id) and its default model on [holder]. */
        @JvmStatic
        fun applyModelList(holder: SessionHolder, response: JsonObject) {
            holder.models = OpenAiModelCatalog.buildProviderCatalog(response, false).all.first().models
            (response["data"] as? JsonArray)?.mapNotNull { it as? JsonObject }
                ?.firstOrNull { (it["isDefault"] as? JsonPrimitive)?.booleanOrNull == true }
                ?.getString("id")?.let { holder.defaultModelId = it }
        }

        private fun threads(result: JsonObject): List<OpenCodeSession> =
            (result["data"] as? JsonArray).orEmpty().mapNotNull { (it as? JsonObject)?.toSession() }

        /** A thread as a session: its name (else its preview) as the title, its cwd as the directory, its times in ms. */
        private fun JsonObject.toSession(archived: Boolean = false): OpenCodeSession? {
            val id = threadIdOf() ?: return null
            val created = ((get("createdAt") as? JsonPrimitive)?.longOrNull ?: 0L) * 1000L
            val updated = (get("updatedAt") as? JsonPrimitive)?.longOrNull?.times(1000L)
            val title = getString("name")?.takeIf { it.isNotBlank() } ?: getString("preview")?.lineSequence()?.firstOrNull().orEmpty()
            return OpenCodeSession(
                id = id,
                directory = getString("cwd"),
                title = title.ifBlank { "Codex" },
                time = OpenCodeTime(created, updated ?: created, null, if (archived) updated ?: created else null),
            )
        }
    }
}

/** An installed Codex CLI, as SessionHolder.stateView holds it. */
data class CodexInstallation(val version: String)

/** A model's default effort and service tier, as a Codex prompt falls back to them. */
val OpenCodeModel.codexDefaultEffort: String? get() = defaultReasoningEffort

val OpenCodeModel.codexDefaultServiceTier: String? get() = defaultServiceTier
