/*
 * Backs the provider interface with a locally run Claude Code CLI and keeps its own session
 * records. The records live in an in-memory LinkedHashMap guarded by `lock`. They are loaded from
 * JSON when the object is built, and persistSessionsLocked rewrites the whole file after every
 * change and republishes each session's model selection on modelFlow. Most file, VCS, MCP,
 * permission and history operations switch to Dispatchers.IO and delegate to WorkspaceFiles or
 * ClaudeCodeAuth, passing this provider along. Deleted session ids are kept in a second tombstone
 * file so transcript discovery never re-imports them. Prompts update the title, model and variant
 * on the record under the lock, then run outside it.
 */
package app.runtime2

import app.project.ProjectItem
import app.permission.PermissionResponse
import app.session.SessionLocation
import app.session.ProviderLocation
import app.agent.Agent
import app.session.ActiveChatSession
import app.backend.BackendCapabilities
import app.support.throwUnsupported as unsupportedFeature
import app.workspace.WorkspaceFiles
import app.workspace.fileDiff
import app.workspace.fileStatus
import app.workspace.findFiles
import app.workspace.runCommand
import com.dalvaro.andcode.core.api.ProviderAuthMethod as OpenCodeProviderMethod
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.Locale
import java.util.UUID
import com.dalvaro.andcode.core.api.McpServer
import com.dalvaro.andcode.core.api.OpenCodeAgent
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.OpenCodeModel
import com.dalvaro.andcode.core.api.OpenCodeModelReference
import com.dalvaro.andcode.core.api.OpenCodeProvider
import com.dalvaro.andcode.core.api.OpenCodeSession
import com.dalvaro.andcode.core.api.OpenCodeTime
import com.dalvaro.andcode.core.api.PromptRequest
import com.dalvaro.andcode.core.api.ProviderCatalog
import com.dalvaro.andcode.core.storage.DeviceStorage
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** Runs the Claude Code CLI inside the guest environment rootfs. */
class ClaudeCodeProvider(
    private val app: AppSettings,
    private val messageSource: MessageSource,
    private val scheduleStore: ScheduleStore,
    private val serverRunning: () -> Boolean,
) : ActiveChatSession {
    override val id = "claude-code-local"
    override val displayName = "Claude Code"
    override val agent = Agent.CLAUDE_CODE
    override val location = ProviderLocation.LOCAL
    override val sessionLocation = SessionLocation.LOCAL
    /**
     * Only install() moves this from Idle to Installing and then to Installed with the reported
     * version, or to Failed with a message.
     */
    private val installStateInternal = MutableStateFlow<InstallState>(InstallState.Idle)
    val installState: MutableStateFlow<InstallState> = installStateInternal
    override val supportsByteWorkspaceFiles = true
    /**
     * ignoreUnknownKeys lets stored records that carry extra fields still decode instead of
     * dropping the whole file.
     */
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * Guards both sessions and forgottenSessionIds; every read or write of either map happens
     * inside synchronized(lock).
     */
    internal val lock = Any()
    private val storeFile = File(app.rootDir, "claude-sessions.json")
    private val tombstoneFile = File(app.rootDir, "claude-forgotten-sessions.json")
    internal val permissionModeFile = File(app.rootDir, "claude-permission-mode")
    /**
     * Keyed by session id, with insertion order kept, so listings follow load and creation order.
     * Properties initialize in declaration order, so json and storeFile must stay above this
     * initializer. A missing or unparsable file leaves the map empty instead of failing
     * construction, and the next persist rewrites the file from whatever the map then holds.
     */
    internal val sessions = LinkedHashMap<String, ClaudeSessionRecord>().apply {
        runCatching {
            json.decodeFromString(ListSerializer(ClaudeSessionRecord.serializer()), storeFile.readText())
                .forEach { put(it.session.id, it) }
        }
    }
    /** Ids of deleted sessions; transcript discovery skips them. */
    private val forgottenSessionIds: MutableSet<String> = runCatching {
        // A missing or unreadable tombstone file gives an empty set.
        json.decodeFromString(ListSerializer(String.serializer()), tombstoneFile.readText()).toMutableSet()
    }.getOrDefault(LinkedHashSet())
    /**
     * Maps each session id to its modelSelection. It starts from the loaded records and is
     * replaced wholesale each time persistSessionsLocked runs.
     */
    private val modelFlow = MutableStateFlow(sessions.mapValues { it.value.modelSelection })
    val selectedModel = modelFlow.asStateFlow()
    /**
     * runCatching turns a missing or unreadable mode file into null before it reaches parse.
     * Surrounding whitespace is trimmed first.
     */
    internal val permissionModeFlow = MutableStateFlow(
        PermissionMode.fromValue(runCatching { permissionModeFile.readText().trim() }.getOrNull()),
    )
    val defaultPermissionMode = permissionModeFlow.asStateFlow()
    /**
     * The SupervisorJob keeps one failed child, such as a title refinement launched from prompt,
     * from cancelling the others.
     */
    val monitorScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Workspace operations resolve against the app's workspace directory and the guest rootfs, and
     * DeviceStorage::mounts supplies the extra mounts.
     */
    val files = WorkspaceFiles(File(app.rootDir, "workspace"), File(app.rootDir, "environment/rootfs"), DeviceStorage::mounts)

    /** [files] as the file write and lookup bodies (RecordAction, ProviderCall) reach it. */
    @JvmField val storageLayout: WorkspaceFiles = files

    override fun events() = app.events

    override val connectionState get() = app.connectionState

    override val supportsServerControls = false

    /**
     * Returns nothing while the server is not running. The known and forgotten ids are copied
     * under the lock, so the transcript scan on Dispatchers.IO runs without holding it.
     */
    suspend fun discoverUntrackedSessions(projectDir: String?): List<OpenCodeSession> {
        if (!serverRunning()) return emptyList()
        val (knownIds, forgottenIds) = synchronized(lock) {
            sessions.keys.toSet() to forgottenSessionIds.toSet()
        }
        val discovered = withContext(Dispatchers.IO) {
            ClaudeTranscriptScanner.discover(this@ClaudeCodeProvider, projectDir, knownIds, forgottenIds)
        }
        if (discovered.isEmpty()) return emptyList()
        val recovered = synchronized(lock) {
            var changed = false
            discovered.mapNotNull { transcript ->
                if (sessions.containsKey(transcript.id) || transcript.id in forgottenSessionIds) {
                    return@mapNotNull null
                }
                val session = OpenCodeSession(
                    id = transcript.id,
                    directory = transcript.directory,
                    title = transcript.title,
                    time = OpenCodeTime(created = transcript.created, updated = transcript.updated),
                )
                // A recovered session gets the current default permission mode, the "sonnet" model
                // and the schedule store's current value as its effort.
                sessions[transcript.id] = ClaudeSessionRecord(
                    session = session,
                    permissionMode = permissionModeFlow.value.wireName,
                    model = "sonnet",
                    effort = scheduleStore.schedulesFlow.value,
                )
                changed = true
                session
            }.also {
                // The file is written once for the whole batch, and only if at least one record
                // was added.
                if (changed) persistSessionsLocked()
            }
        }
        // A recovered session resumes its own transcript.
        SessionIdSyncJob(recovered, this).run()
        // Ended-state inference runs outside the lock and only on the sessions just recovered.
        if (recovered.isNotEmpty()) {
            withContext(Dispatchers.IO) {
                ClaudeTranscriptScanner.inferEndedFromSchedules(recovered, this@ClaudeCodeProvider)
            }
        }
        return recovered
    }

    /**
     * Repeated calls are harmless: the archive timestamp is stamped only on the first one. An
     * unknown id throws IllegalStateException through error().
     */
    override suspend fun archiveSession(sessionId: String): OpenCodeSession = synchronized(lock) {
        val record = sessions[sessionId] ?: error("Claude Code session not found")
        if (!record.archived) {
            val time = record.session.time.copy(archived = System.currentTimeMillis())
            sessions[sessionId] = record.copy(session = record.session.copy(time = time), archived = true)
            persistSessionsLocked()
        }
        sessions.getValue(sessionId).session
    }

    /**
     * Clears the archive timestamp so the session reads as active again. Unknown ids throw, as in
     * archiveSession.
     */
    override suspend fun unarchiveSession(sessionId: String): OpenCodeSession = synchronized(lock) {
        val record = sessions[sessionId] ?: error("Claude Code session not found")
        if (record.archived) {
            val time = record.session.time.copy(archived = null)
            sessions[sessionId] = record.copy(session = record.session.copy(time = time), archived = false)
            persistSessionsLocked()
        }
        sessions.getValue(sessionId).session
    }

    suspend fun checkInstalled() = withContext(Dispatchers.IO) { ClaudeCodeAuth.checkInstalled(this@ClaudeCodeProvider) }

    /**
     * Any exception while checking the rootfs counts as not installed. The first two flags follow
     * that result and the rest are fixed.
     */
    override fun capabilities(): BackendCapabilities {
        val installed = runCatching {
            GuestRootfs.isInstalled(File(app.rootDir, "environment/rootfs"))
        }.getOrDefault(false)
        return BackendCapabilities(installed, installed, true, false, true, false, false, false, false, false, false, true)
    }

    /**
     * Blocking, not suspending. Success requires both the install and a non-null version
     * afterwards, and a failure without a message falls back to messageSource.unknownError(). The
     * same Result goes back to the caller.
     */
    fun install(request: InstallRequest): Result<String> {
        installStateInternal.value = InstallState.Installing
        val result = runCatching {
            app.install(request)
            app.version() ?: error("Claude Code did not report a version after installation")
        }
        result.onSuccess { installStateInternal.value = InstallState.Installed(it) }
        result.onFailure { installStateInternal.value = InstallState.Failed(it.message ?: messageSource.unknownError()) }
        return result
    }

    override suspend fun readFile(path: String, directory: String?) = withContext(Dispatchers.IO) { files.readFile(directory ?: "/workspace", path) }

    override suspend fun writeTextFile(directory: String, path: String, content: String, expectedContent: String?) =
        withContext(Dispatchers.IO) { files.writeFile(directory, path, content, expectedContent); content }

    override suspend fun fileFor(directory: String, path: String) = withContext(Dispatchers.IO) { files.findFile(directory, path) }

    override suspend fun deleteFile(directory: String, path: String) = withContext(Dispatchers.IO) { files.deleteFile(directory, path) }

    override suspend fun searchText(directory: String?, pattern: String) = withContext(Dispatchers.IO) { files.searchText(directory ?: "/workspace", pattern) }

    /**
     * Only query and limit reach WorkspaceFiles; directory, dirs and type are accepted but not
     * passed on.
     */
    override suspend fun findFiles(
        directory: String?,
        query: String,
        dirs: Boolean?,
        type: String?,
        limit: Int?,
    ) = withContext(Dispatchers.IO) { files.findFiles(query, directory, limit = limit) }

    /**
     * Always a single fixed primary agent, so no guest call is needed.
     */
    override suspend fun agents() = listOf(OpenCodeAgent("claude", "Claude Code", "primary", true))

    override suspend fun commands() = withContext(Dispatchers.IO) { loadCommands() }

    suspend fun runCommand(command: String, arguments: ArrayList<String>, directory: String?) = withContext(Dispatchers.IO) {
        files.runCommand(command, arguments, directory)
    }

    suspend fun fileDiff(path: String, directory: String?) = withContext(Dispatchers.IO) { files.fileDiff(path, directory) }

    override suspend fun fileStatus(directory: String?, path: String?) = withContext(Dispatchers.IO) { files.fileStatus(directory) }

    override suspend fun replyToPermission(
        sessionId: String,
        permissionId: String,
        response: PermissionResponse,
        remember: Boolean,
    ) = withContext(Dispatchers.IO) { ClaudeCodeAuth.respondToPermission(this@ClaudeCodeProvider, permissionId, response, remember) }

    override suspend fun skills() = withContext(Dispatchers.IO) { ClaudeCodeAuth.skills(this@ClaudeCodeProvider) }

    override suspend fun mcpServers() = withContext(Dispatchers.IO) { ClaudeCodeAuth.mcpServers(this@ClaudeCodeProvider) }

    /**
     * The name must be non-blank. A URL takes precedence over a command, and a config with neither
     * throws. Every piece is single-quoted before it goes into the shell line, and 2>&1 folds
     * stderr into the captured output.
     */
    override suspend fun addMcpServer(config: JsonObject): McpServer {
        val name = stringField(config, "name")?.takeIf { it.isNotBlank() }
            ?: error("An MCP server needs a name")
        val url = stringField(config, "url")
        val command = stringField(config, "command")
        val quotedName = shellQuote(name)
        val arguments = when {
            !url.isNullOrBlank() -> "/usr/bin/claude mcp add --transport http $quotedName ${shellQuote(url)} 2>&1"
            // Each word of the command is quoted separately, so "npx -y pkg" becomes 'npx' '-y'
            // 'pkg'.
            !command.isNullOrBlank() -> "/usr/bin/claude mcp add $quotedName -- ${quoteArguments(command)} 2>&1"
            else -> null
        } ?: error("An MCP server needs a command or a URL")
        withContext(Dispatchers.IO) { ClaudeCodeAuth.runAddServer(this@ClaudeCodeProvider, arguments) }
        // The server list is read again to return what the CLI registered. If the new name is not
        // there, a bare McpServer with that name is returned.
        return mcpServers().firstOrNull { it.name == name } ?: McpServer(name = name)
    }

    override suspend fun removeMcpAuth(name: String) = withContext(Dispatchers.IO) { ClaudeCodeAuth.removeMcpAuth(this@ClaudeCodeProvider, name) }

    override suspend fun pendingQuestions(sessionId: String?) = withContext(Dispatchers.IO) { ClaudeCodeAuth.pendingQuestions(this@ClaudeCodeProvider) }

    override suspend fun replyQuestion(sessionId: String, requestId: String, answer: String, customAnswer: String?) {
        withContext(Dispatchers.IO) { ClaudeCodeAuth.replyQuestion(this@ClaudeCodeProvider, sessionId, requestId, answer, customAnswer) }
    }

    override suspend fun rejectQuestion(sessionId: String, requestId: String) = withContext(Dispatchers.IO) { ClaudeCodeAuth.rejectQuestion(this@ClaudeCodeProvider, sessionId) }

    override suspend fun vcsInfo(directory: String?) = withContext(Dispatchers.IO) { ClaudeCodeAuth.vcsInfo(this@ClaudeCodeProvider, directory) }
    override suspend fun vcsStatus(directory: String?) = withContext(Dispatchers.IO) { ClaudeCodeAuth.vcsStatus(this@ClaudeCodeProvider, directory) }
    override suspend fun vcsDiff(directory: String?, mode: String, contextLines: Int?) = withContext(Dispatchers.IO) { ClaudeCodeAuth.vcsDiff(this@ClaudeCodeProvider, directory, contextLines) }

    /**
     * The directory is the explicit one if given, else the session's recorded directory, else
     * "/workspace". The diff is always unified with 3 context lines.
     */
    override suspend fun sessionDiff(sessionId: String, directory: String?, messageId: String?) = vcsDiff(directory ?: synchronized(lock) { sessions[sessionId]?.session?.directory } ?: "/workspace", "unified", 3)

    override suspend fun health() = withContext(Dispatchers.IO) { ClaudeCodeAuth.health(this@ClaudeCodeProvider) }

    override suspend fun listFiles(path: String, directory: String?) = withContext(Dispatchers.IO) { ClaudeCodeAuth.listFilesAt(this@ClaudeCodeProvider, path, directory) }

    /**
     * Both sides are normalized before comparing, and a session with no directory compares as a
     * normalized empty string. A null projectDir returns every unarchived session.
     */
    override suspend fun listSessions(projectDir: String?): List<OpenCodeSession> {
        val filter = projectDir?.normalizeDirectory()
        return synchronized(lock) {
            sessions.values
                .filterNot { it.archived }
                .map { it.session }
                .filter { filter == null || (it.directory ?: "").normalizeDirectory() == filter }
        }
    }

    /**
     * Matching here is exact string equality, without normalizeDirectory.
     */
    override suspend fun listArchivedSessions(projectDir: String?): List<OpenCodeSession> = synchronized(lock) {
        sessions.values.filter { it.archived }.map { it.session }.filter { projectDir == null || it.directory == projectDir }
    }

    /**
     * Ids are random UUIDs. A blank or missing title becomes "Claude Code", which prompt treats as
     * a placeholder to replace. The record captures the current default permission mode and
     * schedules at creation.
     */
    override suspend fun createSession(title: String?, directory: String?): OpenCodeSession {
        val now = System.currentTimeMillis()
        val session = OpenCodeSession(
            id = UUID.randomUUID().toString(),
            directory = directory ?: "/workspace",
            title = title?.takeIf { it.isNotBlank() } ?: "Claude Code",
            time = OpenCodeTime(created = now, updated = now),
        )
        synchronized(lock) {
            sessions[session.id] = ClaudeSessionRecord(
                session,
                permissionMode = permissionModeFlow.value.wireName,
                effort = scheduleStore.schedulesFlow.value,
            )
            persistSessionsLocked()
        }
        return session
    }

    /**
     * Directories from every session, archived ones included, are merged with those listed in the
     * guest. distinct keeps the first occurrence.
     */
    override suspend fun listProjects(): List<ProjectItem> {
        val directories = synchronized(lock) {
            sessions.values.mapNotNull { it.session.directory }
        }
        val existing = withContext(Dispatchers.IO) { ClaudeCodeAuth.listDirectories(this@ClaudeCodeProvider) }
        return (directories + existing).distinct().map { directory ->
            val trimmed = directory.trimEnd('/')
            // "/workspace/app/" trims to "/workspace/app" and is named "app". "/" trims to "",
            // which is blank, so its name falls back to "/".
            val name = trimmed.substringAfterLast('/', trimmed).ifBlank { directory }
            ProjectItem(worktree = directory, name = name, directory = directory)
        }
    }

    /**
     * An unknown id throws IllegalStateException instead of returning null.
     */
    override suspend fun session(sessionId: String): OpenCodeSession {
        val session = synchronized(lock) { sessions[sessionId]?.session }
        return session ?: error("Session not found: $sessionId")
    }

    /**
     * The record may be null for an untracked id. History is still read, and withDefaultModel then
     * leaves the messages unchanged.
     */
    override suspend fun getSessionMessages(sessionId: String): List<OpenCodeMessage> {
        val record = synchronized(lock) { sessions[sessionId] }
        return withDefaultModel(
            record,
            withContext(Dispatchers.IO) { ClaudeCodeAuth.sessionHistory(this@ClaudeCodeProvider, sessionId, record) },
        )
    }

    /** Messages read from the session transcript, or null when there are none. */
    override suspend fun transcriptMessages(sessionId: String): List<OpenCodeMessage>? {
        val record = synchronized(lock) { sessions[sessionId] }
        // The record is read before the scan, so the model attribution reflects the session as it
        // was when the call began.
        val messages = withContext(Dispatchers.IO) { ClaudeTranscriptScanner.readMessages(this@ClaudeCodeProvider, sessionId) }
        if (messages.isEmpty()) return null
        return withDefaultModel(record, messages)
    }

    override suspend fun deleteMessage(sessionId: String, messageId: String) = unsupportedFeature("message delete")

    override suspend fun forkSession(sessionId: String, messageId: String) = unsupportedFeature("session fork")

    /**
     * The record is removed and tombstoned only if it was tracked. The guest-side delete runs
     * regardless, outside the lock, and the return value reports only the map removal.
     */
    override suspend fun deleteSession(sessionId: String): Boolean {
        val removed = synchronized(lock) {
            val removed = sessions.remove(sessionId) != null
            if (removed) {
                persistSessionsLocked()
                // This runs while lock is already held. persistForgottenSessionsLocked takes it
                // again, which works because JVM monitors are reentrant.
                if (forgottenSessionIds.add(sessionId)) persistForgottenSessionsLocked()
            }
            removed
        }
        withContext(Dispatchers.IO) { ClaudeCodeAuth.deleteSession(this@ClaudeCodeProvider, sessionId) }
        return removed
    }

    /**
     * Reports true whenever the abort call returns; exceptions from it propagate to the caller.
     */
    override suspend fun abortSession(sessionId: String): Boolean { withContext(Dispatchers.IO) { ClaudeCodeAuth.abort(this@ClaudeCodeProvider, sessionId) }; return true }

    override suspend fun sendPrompt(sessionId: String, request: PromptRequest) {
        val record = synchronized(lock) { sessions[sessionId] } ?: error("Claude Code session not found")
        // "Claude Code" is the placeholder title that createSession assigns, so sessions that
        // still carry it, or a blank title, get renamed here.
        val needsTitle = record.session.title == "Claude Code" || record.session.title.isBlank()
        if (needsTitle) {
            // Placeholder title from the first non-empty line of the prompt, at most 40 characters.
            val title = request.text.lineSequence()
                .map { it.trim() }
                .firstOrNull { it.isNotEmpty() }
                ?.let { if (it.length > 40) it.take(40).trimEnd() + "\u2026" else it }
            // For "Fix the login bug in the settings screen please", which is 47 characters, the
            // placeholder becomes "Fix the login bug in the settings screen…". Renaming also emits
            // SessionUpdated.
            if (title != null) renameSession(sessionId, title)
            // Launched on monitorScope so the prompt does not wait for it. The placeholder it
            // receives is null when every line of the prompt is blank.
            monitorScope.launch { ClaudeCodeAuth.refineTitle(this@ClaudeCodeProvider, sessionId, request, title) }
        }
        // The record's effort field is what carries the current variant into
        // resolution, and only the "anthropic" provider is allowed.
        val selection = resolvePromptModel(request, "claude-code", record.model, record.effort, setOf("anthropic"))
        // A selection with no model keeps the model already recorded on the session.
        val model = selection.model ?: record.model
        val variant = selection.variant
        // The record is re-read because renameSession may have replaced it meanwhile. Copying the
        // earlier `record` would undo the new title. The file is written only when the model or
        // variant actually changed.
        val current = synchronized(lock) {
            var current = sessions[sessionId] ?: error("Claude Code session not found")
            if (model != current.model || variant != current.effort) {
                current = current.copy(model = model, effort = variant)
                sessions[sessionId] = current
                persistSessionsLocked()
            }
            current
        }
        // Runs with the snapshot taken under the lock, so the long CLI run never holds `lock`.
        withContext(Dispatchers.IO) {
            ClaudeCodeAuth.runPrompt(this@ClaudeCodeProvider, sessionId, current, request, model, variant)
        }
    }

    override suspend fun refresh() = Unit

    /**
     * Every rename also bumps the updated time. The event is emitted after the lock is released.
     */
    override suspend fun renameSession(sessionId: String, title: String): OpenCodeSession {
        val session = synchronized(lock) {
            val record = sessions[sessionId] ?: error("Claude Code session not found")
            record.session.copy(title = title, time = record.session.time.copy(updated = System.currentTimeMillis())).also {
                sessions[sessionId] = record.copy(session = it)
                persistSessionsLocked()
            }
        }
        app.events.tryEmit(OpenCodeEvent.SessionUpdated(session))
        return session
    }

    override suspend fun providers(): ProviderCatalog {
        app.claudeModelCatalog.requireLoaded(false)
        val recordedModels = synchronized(lock) {
            // Only unarchived sessions contribute recorded models.
            sessions.values.filterNot(ClaudeSessionRecord::archived).mapNotNull(ClaudeSessionRecord::model)
        }
        val aliases = ClaudeModelCatalogSnapshot.aliases
        val aliasNames = app.claudeModelAliases.value
        val remoteModels = app.claudeModelCatalog.remoteChoices.value
        val discoveredEffortLevels = ClaudeModelCatalogSnapshot.effortLevels
        val effortLevels = discoveredEffortLevels.associateWith { JsonPrimitive(it) }
        val allModels = LinkedHashMap<String, OpenCodeModel>()
        /*
         * Aliases, "default" and identifiers outside the claude- family come
         * first, followed by full claude- model identifiers.
         */
        if (remoteModels.isNotEmpty()) {
            // Given the values "claude-x-1", "default", "sonnet" and "custom" with "sonnet" in
            // aliases, the first group is default, sonnet and custom, and the second is
            // claude-x-1. partition keeps the order within each group.
            val (remoteAliases, remoteIdentifiers) = remoteModels.partition { choice ->
                choice.value == "default" ||
                    choice.value in aliases ||
                    !choice.value.startsWith("claude-")
            }
            for (choice in remoteAliases + remoteIdentifiers) {
                // Display names without a version number fall back to the resolved model or alias name.
                val name = if (choice.value != "default" && choice.displayName.none { it.isDigit() }) {
                    choice.resolvedModel ?: aliasNames[choice.value] ?: choice.displayName
                } else {
                    choice.displayName
                }
                // putIfAbsent makes the first choice with a given value win over later duplicates.
                allModels.putIfAbsent(
                    choice.value,
                    OpenCodeModel(
                        id = choice.value,
                        providerId = "claude-code",
                        name = name,
                        effortLevels = effortLevels,
                    ),
                )
            }
        } else {
            /* Without a fetched model list, fall back to the built-in aliases. */
            for (modelId in aliases) {
                // Without an alias name, "haiku" is labelled "Haiku"; Locale.ROOT keeps the casing
                // independent of the device locale.
                val label = aliasNames[modelId]
                    ?: modelId.replaceFirstChar { it.titlecase(Locale.ROOT) }
                allModels[modelId] = OpenCodeModel(
                    id = modelId,
                    providerId = "claude-code",
                    name = label,
                    effortLevels = effortLevels,
                )
            }
        }
        /* Models recorded on active sessions stay selectable. */
        for (recordedModel in recordedModels) {
            // Blank entries are skipped, and a recorded model never overrides an entry already
            // built from the catalog.
            val modelId = recordedModel.trim()
            if (modelId.isNotEmpty() && modelId !in allModels) {
                allModels[modelId] = OpenCodeModel(
                    id = modelId,
                    providerId = "claude-code",
                    name = aliasNames[modelId] ?: modelId,
                    effortLevels = effortLevels,
                )
            }
        }
        // Prefers "sonnet" when it is listed, else the first model in order. An empty catalog
        // still reports "sonnet".
        val defaultModel = if ("sonnet" in allModels) "sonnet" else allModels.keys.firstOrNull() ?: "sonnet"
        return ProviderCatalog(
            all = listOf(
                OpenCodeProvider(
                    id = "claude-code",
                    name = "Claude Code",
                    models = allModels,
                ),
            ),
            default = mapOf("claude-code" to defaultModel),
            connected = listOf("claude-code"),
        )
    }

    override suspend fun configProviders() = unsupportedFeature("config providers")

    override suspend fun setProviderApiKey(providerId: String, apiKey: String, extra: Map<String, String>) = unsupportedFeature("provider API authentication")
    override suspend fun providerAuthMethods(): Map<String, List<OpenCodeProviderMethod>> = unsupportedFeature("provider auth methods")
    override suspend fun removeProviderAuth(providerId: String) = unsupportedFeature("provider authentication removal")
    override suspend fun authorizeProvider(providerId: String, method: Int, inputs: Map<String, String>) =
        unsupportedFeature("provider OAuth authorization")
    override suspend fun completeProviderOAuth(providerId: String, method: Int, code: String?) = unsupportedFeature("provider OAuth callback")
    override suspend fun connectMcpServer(name: String) = unsupportedFeature("MCP connect")
    override suspend fun disconnectMcpServer(name: String) = unsupportedFeature("MCP disconnect")
    override suspend fun mcpAuth(name: String) = unsupportedFeature("MCP auth")
    override suspend fun mcpAuthCallback(name: String, code: String) = unsupportedFeature("MCP auth callback")

    override suspend fun reloadAgents() = Unit
    override suspend fun config() = unsupportedFeature("config")
    override suspend fun updateConfig(config: JsonObject): JsonObject = unsupportedFeature("config update")

    override suspend fun summarizeSession(sessionId: String, modelId: String?, providerId: String?) = unsupportedFeature("session summarization")

    /**
     * The caller must hold lock. The whole list is rewritten on each call and modelFlow is updated
     * before the write. Write failures are swallowed, so memory can be ahead of disk.
     */
    private fun persistSessionsLocked() {
        val records = sessions.values.toList()
        modelFlow.value = records.associate { it.session.id to it.modelSelection }
        runCatching {
            storeFile.parentFile?.mkdirs()
            storeFile.writeText(json.encodeToString(ListSerializer(ClaudeSessionRecord.serializer()), records))
        }
    }

    private fun persistForgottenSessionsLocked() {
        // Takes lock itself, which is reentrant, so the snapshot is consistent whether or not the
        // caller already holds it. Write failures are swallowed.
        val ids = synchronized(lock) { forgottenSessionIds.toList() }
        runCatching {
            tombstoneFile.parentFile?.mkdirs()
            tombstoneFile.writeText(json.encodeToString(ListSerializer(String.serializer()), ids))
        }
    }

    // The guest host the CLI runs through, and the folder of the latest session.
    internal val host by lazy { SessionManager(app, messageSource) }

    // The CLI as the update job probes and installs it again
    val cli: ClaudeCodeCliHandle get() = ClaudeCodeCliHandle(app)

    /** The folder of the most recently updated session, or /workspace when there is none. */
    fun lastSessionDirectory(): String = synchronized(lock) {
        sessions.values.maxByOrNull { it.session.time.updated ?: it.session.time.created }?.session?.directory
    } ?: "/workspace"

    companion object {
        fun lastSessionDirectory(owner: ClaudeCodeProvider): String = owner.lastSessionDirectory()

        /**
         * A missing key, an object or array value, or JSON null all give null.
         */
        fun stringField(config: JsonObject, key: String): String? = (config[key] as? JsonPrimitive)?.contentOrNull

        /**
         * Wraps the value in single quotes and turns each embedded quote into '\''. For example,
         * my'srv becomes 'my'\''srv'.
         */
        fun shellQuote(value: String): String = "'" + value.replace("'", "'\\''") + "'"

        private fun quoteArguments(command: String): String =
            command.trim().split(Regex("\\s+")).joinToString(" ") { shellQuote(it) }

        /** Attributes assistant messages without a model to the session's recorded model. */
        fun withDefaultModel(record: ClaudeSessionRecord?, messages: List<OpenCodeMessage>): List<OpenCodeMessage> {
            // A null record or a record with no model returns the list unchanged. User messages
            // and assistant messages that already name a model are kept as they are.
            val model = record?.model ?: return messages
            val reference = OpenCodeModelReference("claude-code", model)
            return messages.map { message ->
                if (message.info.role == "assistant" && message.info.model == null) {
                    message.copy(info = message.info.copy(model = reference))
                } else {
                    message
                }
            }
        }
    }

    // ChatController, connection screen: the provider under the names they use
    val appSettings: AppSettings get() = app

    /** The system prompt presets and the selected one. */
    val defaultModel get() = app.systemPrompts

    /** The presets under the name the prompt reads a session's preset by. */
    val credentials: app.actionmode.ScheduleStore get() = app.systemPrompts

    /** Each session's system prompt id, republished by saveSessions. */
    private val promptIds = MutableStateFlow(sessions.mapValues { it.value.promptId })
    val currentSession = promptIds.asStateFlow()

    /** Call under lock after changing sessions. */
    fun saveSessions() {
        persistSessionsLocked()
        promptIds.value = sessions.mapValues { it.value.promptId }
    }
}
