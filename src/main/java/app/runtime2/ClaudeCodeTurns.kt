/*
 * The ClaudeCodeAuth operations on a session's turns. A prompt runs the CLI in print mode
 * (`claude -p --output-format json`) in the session's folder, resuming the session's transcript
 * once it has one; the run reports busy, then an error if it failed, then idle, on the app's
 * events, and the messages are read back from the transcript. Print mode asks no questions and no
 * permissions (the session's permission mode decides), so none is ever pending.
 */
package app.runtime2

import app.permission.PermissionResponse
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.PromptRequest
import com.dalvaro.andcode.core.api.QuestionRequest
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject

/** The shell line of one print-mode turn. */
fun claudePromptCommand(sessionId: String, resume: Boolean, permissionMode: String, model: String?, effort: String?, text: String): String = buildList {
    add("/usr/bin/claude")
    addAll(listOf("-p", "--output-format", "json", "--permission-mode", permissionMode))
    if (!model.isNullOrBlank()) addAll(listOf("--model", model))
    if (!effort.isNullOrBlank()) addAll(listOf("--effort", effort))
    addAll(listOf(if (resume) "--resume" else "--session-id", sessionId, "--", text))
}.joinToString(" ") { ShellQuoting.quote(it) }

/**
 * The error a finished turn reports: the CLI's own result text when its JSON says is_error, else
 * the output when it exited non-zero; null for a turn that went well.
 */
fun claudeTurnError(exitCode: Int, output: String): String? {
    val result = runCatching { Json.parseToJsonElement(output.trim().lines().last()).jsonObject }.getOrNull()
    if (result != null) {
        val failed = (result["is_error"] as? JsonPrimitive)?.booleanOrNull == true
        return if (failed || exitCode != 0) (result["result"] as? JsonPrimitive)?.contentOrNull ?: "Claude Code exited with code $exitCode" else null
    }
    return if (exitCode == 0) null else output.trim().ifEmpty { "Claude Code exited with code $exitCode" }
}

fun ClaudeCodeAuth.runPrompt(
    provider: ClaudeCodeProvider,
    sessionId: String,
    record: ClaudeSessionRecord,
    request: PromptRequest,
    model: String?,
    variant: String?,
) {
    val host = provider.host
    val events = host.settings.events
    val command = claudePromptCommand(sessionId, host.storage.find(sessionId) != null, record.permissionMode, model, variant, request.text)
    events.tryEmit(OpenCodeEvent.SessionStatusChanged(sessionId, "busy"))
    try {
        val process = runCatching { host.start(record.session.directory?.ifBlank { null } ?: "/workspace", command) }
            .getOrElse { throw IllegalStateException(ClaudeCodeAuth.linuxEnvironmentMissing(), it) }
        host.processes[sessionId] = process
        val output = process.inputStream.bufferedReader().use { it.readText() }
        val exitCode = process.waitFor()
        // A run that abort() took out of processes was stopped on purpose.
        val aborted = host.processes.remove(sessionId) == null
        val error = if (aborted) ClaudeCodeAuth.turnStopped(exitCode, null) else claudeTurnError(exitCode, output)
        if (error != null) events.tryEmit(OpenCodeEvent.SessionError(sessionId, error, if (aborted) "MessageAbortedError" else null))
    } catch (e: Exception) {
        events.tryEmit(OpenCodeEvent.SessionError(sessionId, e.message))
        throw e
    } finally {
        events.tryEmit(OpenCodeEvent.SessionIdle(sessionId))
    }
}

fun ClaudeCodeAuth.abort(provider: ClaudeCodeProvider, sessionId: String): Boolean = provider.host.cancelSession(sessionId)

/** Stops a running turn and removes the session's transcript. */
fun ClaudeCodeAuth.deleteSession(provider: ClaudeCodeProvider, sessionId: String): Boolean {
    provider.host.cancelSession(sessionId)
    return provider.host.storage.find(sessionId)?.delete() ?: false
}

@Suppress("UNUSED_PARAMETER")
fun ClaudeCodeAuth.sessionHistory(provider: ClaudeCodeProvider, sessionId: String, record: ClaudeSessionRecord?): List<OpenCodeMessage> =
    provider.host.storage.readMessages(sessionId)

/**
 * Asks the CLI (its quick model) for a short title of the first prompt and renames the session
 * with it; the placeholder title stays when that gives nothing.
 */
suspend fun ClaudeCodeAuth.refineTitle(provider: ClaudeCodeProvider, sessionId: String, request: PromptRequest, title: String?) {
    if (title == null) return
    val ask = "Reply with only a title of at most six words for this request:\n" + request.text.take(2000)
    val command = listOf("/usr/bin/claude", "-p", "--model", "haiku", "--", ask).joinToString(" ") { ShellQuoting.quote(it) }
    val output = provider.host.runCommand(120, null, command) ?: return
    val refined = titleFromText(output.trim().removeSurrounding("\"")) ?: return
    if (refined != title) provider.renameSession(sessionId, refined)
}

/** Print mode asks no permissions: there is none to answer. */
@Suppress("UNUSED_PARAMETER")
fun ClaudeCodeAuth.respondToPermission(provider: ClaudeCodeProvider, permissionId: String, response: PermissionResponse, remember: Boolean): Boolean = false

@Suppress("UNUSED_PARAMETER")
fun ClaudeCodeAuth.pendingQuestions(provider: ClaudeCodeProvider): List<QuestionRequest> = emptyList()

@Suppress("UNUSED_PARAMETER")
fun ClaudeCodeAuth.replyQuestion(provider: ClaudeCodeProvider, sessionId: String, requestId: String, answer: String, customAnswer: String?): Unit =
    error("No question is pending: $requestId")

@Suppress("UNUSED_PARAMETER")
fun ClaudeCodeAuth.rejectQuestion(provider: ClaudeCodeProvider, sessionId: String): Boolean = false
