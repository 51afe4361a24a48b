/*
 * The ClaudeCodeAuth operations on a session's turns. A prompt goes to the session's long-lived
 * `claude` process (SessionManager.startSession) as a stream-JSON line, and its records become the
 * session's messages and events; abort stops the process, delete clears the session from the host
 * and removes its transcript, and the history is the host's messages or, after a restart, the
 * transcript's. The CLI's permission and question requests wait in the host's bridge folder (RuntimeWork)
 * until the app answers them.
 */
package app.runtime2

import app.permission.PermissionResponse
import app.runtime.work.RuntimeWork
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
 * with it while it still has its placeholder [title] (GenerateAndSaveTitleAction).
 */
suspend fun ClaudeCodeAuth.refineTitle(provider: ClaudeCodeProvider, sessionId: String, request: PromptRequest, title: String?) {
    if (title == null) return
    GenerateAndSaveTitleAction(provider, sessionId, request, title)(provider.monitorScope)
}

/** Answers the CLI's permission request [permissionId]; false when it is no longer pending. */
@Suppress("UNUSED_PARAMETER")
fun ClaudeCodeAuth.respondToPermission(provider: ClaudeCodeProvider, permissionId: String, response: PermissionResponse, remember: Boolean): Boolean {
    val work = provider.host.runtimeWork
    if (work.storedRequests().none { it.requestId == permissionId }) return false
    val decision = if (response == PermissionResponse.REJECT) "deny" else "allow"
    work.respond(permissionId, StoredResponse(decision = decision, remember = response == PermissionResponse.ALWAYS))
    return true
}

/** The questions (AskUserQuestion) the CLI waits on. */
fun ClaudeCodeAuth.pendingQuestions(provider: ClaudeCodeProvider): List<QuestionRequest> {
    val work = provider.host.runtimeWork
    return work.storedRequests().mapNotNull { work.questionRequest(RuntimeWork.toStoredRequest(it)) }
}

/** Answers question [requestId] with the picked option, or the typed answer when there is one. */
@Suppress("UNUSED_PARAMETER")
suspend fun ClaudeCodeAuth.replyQuestion(provider: ClaudeCodeProvider, sessionId: String, requestId: String, answer: String, customAnswer: String?) {
    val picked = customAnswer?.takeIf { it.isNotBlank() } ?: answer
    if (!QuestionAnswerWriter(provider, requestId, listOf(listOf(picked))).write()) error("No question is pending: $requestId")
}

/** Declines the questions [sessionId] waits on; false when there was none. */
fun ClaudeCodeAuth.rejectQuestion(provider: ClaudeCodeProvider, sessionId: String): Boolean {
    val work = provider.host.runtimeWork
    val pending = pendingQuestions(provider).filter { it.sessionId == sessionId }
    pending.forEach { work.respond(it.id, StoredResponse(decision = "deny")) }
    return pending.isNotEmpty()
}
