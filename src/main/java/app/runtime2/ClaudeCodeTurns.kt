/*
 * The ClaudeCodeAuth operations on a session's turns. A prompt goes to the session's long-lived
 * `claude` process (SessionManager.startSession) as a stream-JSON line, and its records become the
 * session's messages and events; abort stops the process, delete clears the session from the host
 * and removes its transcript, and the history is the host's messages or, after a restart, the
 * transcript's. The app answers no permission or question request of the CLI yet (the session's
 * permission mode decides), so none is ever pending.
 */
package app.runtime2

import app.permission.PermissionResponse
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.PromptRequest
import com.dalvaro.andcode.core.api.QuestionRequest

/** A prompt goes to the session's `claude` process as a stream-JSON line (SendPromptAction). */
suspend fun ClaudeCodeAuth.runPrompt(
    provider: ClaudeCodeProvider,
    sessionId: String,
    record: ClaudeSessionRecord,
    request: PromptRequest,
    model: String?,
    variant: String?,
) = SendPromptAction(provider, sessionId, record, request, model, variant)()

/** Stops the session's process; the turn ends idle. */
fun ClaudeCodeAuth.abort(provider: ClaudeCodeProvider, sessionId: String): Boolean =
    provider.host.cancelSession(sessionId).also { if (it) provider.host.events.emit(OpenCodeEvent.SessionIdle(sessionId)) }

/** Clears the session from the host and removes its transcript. */
suspend fun ClaudeCodeAuth.deleteSession(provider: ClaudeCodeProvider, sessionId: String): Boolean {
    removeSessionCoroutine(provider, sessionId)
    return provider.host.storage.find(sessionId)?.delete() ?: false
}

suspend fun ClaudeCodeAuth.sessionHistory(provider: ClaudeCodeProvider, sessionId: String, record: ClaudeSessionRecord?): List<OpenCodeMessage> =
    restoreClaudeMessages(provider, sessionId, record).toList()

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
