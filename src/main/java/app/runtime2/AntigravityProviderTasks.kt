/*
 * The blocking work of AntigravityProvider, run on Dispatchers.IO by its callers: session records,
 * titles, the model catalog, and workspace files and git through the workspace views and the
 * runtime's shell.
 */
package app.runtime2

import app.support.throwUnsupported
import com.dalvaro.andcode.core.api.McpServer
import com.dalvaro.andcode.core.api.OpenCodeFileChange
import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.OpenCodeModel
import com.dalvaro.andcode.core.api.OpenCodeModelReference
import com.dalvaro.andcode.core.api.OpenCodeProvider
import com.dalvaro.andcode.core.api.OpenCodeSearchMatch
import com.dalvaro.andcode.core.api.OpenCodeSession
import com.dalvaro.andcode.core.api.OpenCodeTime
import com.dalvaro.andcode.core.api.OpenCodeTodo
import com.dalvaro.andcode.core.api.OpenCodeVcsInfo
import com.dalvaro.andcode.core.api.PromptRequest
import com.dalvaro.andcode.core.api.ProviderCatalog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.serialization.json.JsonObject

private fun AntigravitySessionRecord.session() =
    OpenCodeSession(id = appSessionId, directory = workspace, title = title ?: "Antigravity", time = OpenCodeTime(createdAt, updatedAt, null, archivedAt))

internal fun AntigravityProvider.createRecord(sessionId: String, directory: String?, title: String?) =
    store.createRecord(sessionId, directory, title)

internal fun AntigravityProvider.setTitle(sessionId: String, title: String): OpenCodeSession {
    store.renameSession(sessionId, title)
    return checkNotNull(store.record(sessionId)) { "Antigravity session not found" }.session()
}

/** The title the first prompt gives, only while the session still has none. */
internal fun AntigravityProvider.autoTitle(sessionId: String, title: String) {
    store.updateRecord(sessionId) { if (it.title == null) it.copy(title = title) else it }
}

/** The record, unarchived (and saved) when it was archived; null when absent. */
internal fun AntigravityProvider.lookupSession(sessionId: String): AntigravitySessionRecord? =
    store.record(sessionId)?.let { record -> if (record.archived) store.updateRecord(sessionId) { it.copy(archived = false, archivedAt = null) } else record }

internal fun AntigravityProvider.resumeSessionTask(sessionId: String, directory: String?) {
    lookupSession(sessionId)
    if (directory != null) store.updateRecord(sessionId) { it.copy(workspace = directory) }
}

internal fun AntigravityProvider.findSessionRecord(sessionId: String): AntigravitySessionRecord? = store.record(sessionId)

internal suspend fun AntigravityProvider.removeSessionRecord(sessionId: String): Boolean = store.deleteSession(sessionId)

internal fun AntigravityProvider.syncSessionFields(sessionId: String, model: String?, variant: String?) {
    store.updateRecord(sessionId) { it.copy(model = model, variant = variant, updatedAt = System.currentTimeMillis()) }
}

/** A null value keeps the stored one; [mode] is a permission mode's wire or enum name. */
internal fun AntigravityProvider.writeSessionFields(sessionId: String, model: String?, variant: String?, mode: String?) {
    store.updateRecord(sessionId) {
        it.copy(
            model = model ?: it.model,
            variant = variant ?: it.variant,
            permissionMode = mode?.let { m -> PermissionMode.fromValue(m).name } ?: it.permissionMode,
        )
    }
}

/**
 * Asks agy (plan mode, so it changes nothing) for a title of at most six words for the chat that
 * [request] starts: the first line it answers, cut to 40 characters; null when it fails.
 */
internal fun generateSessionTitle(provider: AntigravityProvider, request: PromptRequest): String? {
    val prompt = "Reply with a title of at most 6 words for a chat that starts with the following " +
        "message. Reply with the title only, no quotes, no punctuation at the end, in the same " +
        "language as the message.\n\n" + request.text.take(2_000)
    val script = (listOf(CommandBuilder.AGY) + PermissionMode.PLAN.cliArgs + listOf("--print", prompt))
        .joinToString(" ") { "'" + it.replace("'", "'\\''") + "'" }
    return provider.store.runCommand("/workspace", script)?.lineSequence()?.map { it.trim() }?.firstOrNull { it.isNotEmpty() }?.take(40)
}

internal fun AntigravityProvider.getTodosTask(sessionId: String, directory: String?): List<OpenCodeTodo> = emptyList()

/** Stored messages, while running subagents' logs load (runningSubagentsJob). */
internal suspend fun AntigravityProvider.getMessagesTask(sessionId: String): List<OpenCodeMessage> = runningSubagentsJob(this, sessionId)

internal fun AntigravityProvider.loadSessionDetail(sessionId: String, directory: String?): OpenCodeSession =
    checkNotNull(store.record(sessionId)) { "Antigravity session not found" }.session()

internal fun AntigravityProvider.loadSessionInfoTask(sessionId: String?): Any =
    checkNotNull(sessionId?.let(store::record)) { "Antigravity session not found" }.session()

/** The models agy lists; the account default alone while it lists none. */
internal fun AntigravityProvider.loadModelCatalog(): ProviderCatalog {
    val entries = store.getItems().filterIsInstance<Entry>()
    val models = if (entries.isEmpty()) {
        mapOf("default" to OpenCodeModel("default", "antigravity", "Account default"))
    } else {
        entries.associate { it.fullName() to OpenCodeModel(it.fullName(), "antigravity", it.label ?: it.fullName()) }
    }
    return ProviderCatalog(listOf(OpenCodeProvider("antigravity", "Antigravity", models)), mapOf("antigravity" to models.keys.first()), listOf("antigravity"))
}

/** The servers in agy's MCP config file (McpServerLoader); none while there is no runtime. */
@Suppress("UNCHECKED_CAST")
internal suspend fun AntigravityProvider.loadMcpServers(): List<McpServer> =
    coroutineScope(McpServerLoader(this, null) as suspend CoroutineScope.() -> List<McpServer>)

internal fun AntigravityProvider.registerMcp(body: JsonObject): McpServer = throwUnsupported("MCP add")

/** Removes the server's entry from agy's MCP config file (FileEntryRemover); false when it has none. */
internal suspend fun AntigravityProvider.disconnectMcp(serverId: String): Boolean = FileEntryRemover(this, serverId).run()

private fun AntigravityProvider.git(workspaceId: String?, script: String): String? =
    store.runCommand(workspaceId ?: "/workspace", script)

/** The workspace's branch and default remote ref (GitBranchJob: the job runs to its end at once). */
internal fun AntigravityProvider.vcsInfoTask(workspaceId: String?): OpenCodeVcsInfo =
    GitBranchJob(this, workspaceId ?: "/workspace", null).invokeSuspend(Unit) as OpenCodeVcsInfo

/** Changed files from `git diff --numstat HEAD`: added and removed lines per path. */
internal fun AntigravityProvider.vcsStatusTask(workspaceId: String?): List<OpenCodeFileChange> =
    git(workspaceId, "git diff --numstat HEAD").orEmpty().lines().mapNotNull { line ->
        val cols = line.split('\t')
        if (cols.size < 3) return@mapNotNull null
        val added = cols[0].toIntOrNull() ?: 0
        val removed = cols[1].toIntOrNull() ?: 0
        // A rename ("old => new", "src/{old => new}") is listed under its new path.
        val path = parseNumstat(line)?.first ?: cols[2]
        OpenCodeFileChange(file = path, path = path, additions = added, deletions = removed, added = added, removed = removed, status = "modified")
    }

/** Each changed file with its unified patch (GitRevisionJob; [contextLines] is the context line count the caller passes). */
@Suppress("UNCHECKED_CAST")
internal fun AntigravityProvider.vcsDiffTask(workspaceId: String?, contextLines: Int?): List<OpenCodeFileChange> =
    GitRevisionJob(this, workspaceId ?: "/workspace", contextLines, null).invokeSuspend(Unit) as List<OpenCodeFileChange>

internal fun AntigravityProvider.findFilesTask(workspaceId: String?, query: String, limit: Int?): List<String> =
    storage.searchFiles(workspaceId ?: "/workspace", query, limit).map { it.path }

internal fun AntigravityProvider.searchTextTask(workspaceId: String?, query: String): List<OpenCodeSearchMatch> =
    storage.searchText(workspaceId ?: "/workspace", query)
