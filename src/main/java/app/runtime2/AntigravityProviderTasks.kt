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
 * Asks agy (plan mode, so it changes nothing) for a title of at most six words and stores the
 * first line it answers, cut to 40 characters; nothing changes when it fails.
 */
internal fun AntigravityProvider.promptSendJob(sessionId: String, request: PromptRequest) {
    val prompt = "Reply with a title of at most 6 words for a chat that starts with the following " +
        "message. Reply with the title only, no quotes, no punctuation at the end, in the same " +
        "language as the message.\n\n" + request.text.take(2_000)
    val script = (listOf(CommandBuilder.AGY) + PermissionMode.PLAN.cliArgs + listOf("--print", prompt))
        .joinToString(" ") { "'" + it.replace("'", "'\\''") + "'" }
    val title = store.runCommand("/workspace", script)?.lineSequence()?.map { it.trim() }?.firstOrNull { it.isNotEmpty() }?.take(40)
        ?: return
    store.renameSession(sessionId, title)
}

internal fun AntigravityProvider.getTodosTask(sessionId: String, directory: String?): List<OpenCodeTodo> = emptyList()

/** Stored messages; assistant messages without a model get the session's model. */
internal fun AntigravityProvider.getMessagesTask(sessionId: String): List<OpenCodeMessage> {
    val messages = store.messages(sessionId)
    val model = store.record(sessionId)?.model?.let { OpenCodeModelReference("antigravity", it) } ?: return messages
    return messages.map { if (it.info.role != "assistant" || it.info.model != null) it else it.copy(info = it.info.copy(model = model)) }
}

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

internal fun AntigravityProvider.vcsInfoTask(workspaceId: String?): OpenCodeVcsInfo =
    OpenCodeVcsInfo(branch = git(workspaceId, "git rev-parse --abbrev-ref HEAD")?.trim()?.ifEmpty { null })

/** Changed files from `git diff --numstat HEAD`: added and removed lines per path. */
internal fun AntigravityProvider.vcsStatusTask(workspaceId: String?): List<OpenCodeFileChange> =
    git(workspaceId, "git diff --numstat HEAD").orEmpty().lines().mapNotNull { line ->
        val cols = line.split('\t')
        if (cols.size < 3) return@mapNotNull null
        val added = cols[0].toIntOrNull() ?: 0
        val removed = cols[1].toIntOrNull() ?: 0
        OpenCodeFileChange(file = cols[2], path = cols[2], additions = added, deletions = removed, added = added, removed = removed, status = "modified")
    }

/** [vcsStatusTask] with each file's unified patch ([timeoutMs] is the context line count the caller passes). */
internal fun AntigravityProvider.vcsDiffTask(workspaceId: String?, timeoutMs: Int?): List<OpenCodeFileChange> =
    vcsStatusTask(workspaceId).map { change ->
        val quoted = "'" + change.path.orEmpty().replace("'", "'\\''") + "'"
        change.copy(patch = git(workspaceId, "git diff -U${timeoutMs ?: 3} HEAD -- $quoted"))
    }

internal fun AntigravityProvider.findFilesTask(workspaceId: String?, query: String, limit: Int?): List<String> =
    storage.searchFiles(workspaceId ?: "/workspace", query, limit).map { it.path }

internal fun AntigravityProvider.searchTextTask(workspaceId: String?, query: String): List<OpenCodeSearchMatch> =
    storage.searchText(workspaceId ?: "/workspace", query)
