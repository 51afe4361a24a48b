/*
 * Sends one chat prompt and syncs the result: it resolves or creates the session, may summarize a
 * nearly full context, sends the prompt, then waits for the reply and reloads the message list.
 * All shared state lives in the view model's _uiState, which is re-read at each step rather than
 * captured once. The whole body runs inside one runCatching, so any thrown step jumps to the
 * failure handler. That handler stops streaming, drops the pending message and clears the sending
 * flags. The order matters: the session id must be known first, and the subscription must happen
 * before the timed wait.
 */
package app.chat

import app.session.SessionRepository
import app.event.SessionEvent
import app.session.MessageMerger
import com.dalvaro.andcode.core.api.OpenCodeSession
import com.dalvaro.andcode.core.api.PromptRequest
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withTimeoutOrNull

/** Creates the session if needed, summarizes a nearly full context, sends the prompt, then refreshes title and messages. */
internal class SessionSyncCoroutine(
    private val viewModel: ChatViewModel,
    private val repository: SessionRepository,
    private val timestampMillis: Long,
    private val isFirstAttempt: Boolean,
    private val message: String,
    private val attachments: java.util.ArrayList<*>,
    private val extras: Map<String, String>,
    private val knownMessageIds: Set<String>,
    private val pendingMessageId: String?,
) {
    suspend fun invoke(scope: CoroutineScope) {
        // Re-checked after suspending calls because the user may switch sessions meanwhile; work
        // for a session no longer shown is skipped.
        fun isCurrentSession(chatViewModel: ChatViewModel, sessionId: String): Boolean =
            chatViewModel._uiState.value.sessionId == sessionId

        // Declared outside runCatching so the failure handler knows which session to stop
        // streaming; it stays null if session creation itself failed.
        var actualSessionId: String? = null
        runCatching {
            val currentSessionId = viewModel._uiState.value.sessionId
            val session: OpenCodeSession? = if (currentSessionId == null) {
                repository.createSession(null, viewModel._uiState.value.selectedWorkspacePath)
            } else {
                null
            }
            // A null result from createSession makes requireNotNull throw, which fails the whole
            // send.
            val sessionId = if (currentSessionId == null) requireNotNull(session).id else currentSessionId
            actualSessionId = sessionId
            if (session != null) {
                viewModel.recordSessionCreated(session.id, timestampMillis)
                // The new session's directory replaces the selected workspace only when it is
                // non-blank.
                viewModel._uiState.update { state ->
                    state.copy(
                        sessionId = session.id,
                        sessionTitle = session.title,
                        selectedWorkspacePath = session.directory?.takeIf { !it.isBlank() } ?: state.selectedWorkspacePath,
                    )
                }
                viewModel.onSessionEvent(SessionEvent(session.id, 5))
                viewModel.onSessionCreated()
            }

            // Existing sessions are summarized once the context is at least 90% full.
            if (currentSessionId != null && viewModel.contextLimit > 0L) {
                if (viewModel._uiState.value.contextTokensUsed / viewModel.contextLimit >= 0.9) {
                    // The inner runCatching swallows summarization failures, including a missing
                    // provider or model id, so the prompt is still sent; session details reload
                    // either way.
                    runCatching {
                        val providerId = requireNotNull(viewModel._uiState.value.selectedProviderId)
                        val modelId = requireNotNull(viewModel._uiState.value.selectedModelId)
                        repository.summarizeSession(sessionId, providerId, modelId)
                    }
                    viewModel.loadSessionDetails(sessionId)
                }
            }

            // Retries skip this call; only the first attempt calls sendNextQueued.
            if (isFirstAttempt) {
                viewModel.sendNextQueued(sessionId, repository)
            }

            val providerId = viewModel._uiState.value.selectedProviderId
            val modelId = viewModel._uiState.value.selectedModelId
            val agent = viewModel._uiState.value.selectedAgent
            val systemPrompt = viewModel._uiState.value.systemPrompt
            val parts = viewModel.buildPromptParts(attachments, providerId, modelId)
            val selectedVariant = viewModel.selectedVariant
            val thinkingEnabled = viewModel.thinkingEnabled
            // Example: with variant "high", thinkingEnabled true sends "high", false sends
            // "default", and null sends no variant; no selected variant always sends null.
            val variant = if (selectedVariant == null) {
                null
            } else {
                when (thinkingEnabled) {
                    null -> null
                    true -> selectedVariant
                    false -> "default"
                }
            }
            val request = PromptRequest(message, providerId, modelId, agent, systemPrompt, parts, variant = variant)
            repository.sendPrompt(sessionId, request)

            // A failed title fetch is ignored; onSessionCreated runs again only when a non-blank
            // title differs from the shown one.
            runCatching { repository.session(sessionId).title }.onSuccess { title ->
                if (!title.isBlank() && title != viewModel._uiState.value.sessionTitle) {
                    viewModel._uiState.update { it.copy(sessionTitle = title) }
                    viewModel.onSessionCreated()
                }
            }

            // Streaming maps are emptied before subscribing, so the reply's streamed text starts
            // fresh.
            viewModel._uiState.update { it.copy(streamingText = emptyMap(), streamingReasoning = emptyMap()) }
            viewModel.eventSubscriber?.subscribe(sessionId)

            // Mutable flag shared with TimeoutFetchCoroutine, which may set it; it is read after
            // the wait.
            val needsReload = Ref.BooleanRef()
            // Waits up to two minutes for the reply; null means the wait timed out.
            val completed = withTimeoutOrNull(120000L) {
                TimeoutFetchCoroutine(viewModel, sessionId, repository, extras, knownMessageIds, needsReload).invoke(this)
            }
            // Runs whether the wait completed or timed out.
            viewModel.stopStreaming(sessionId)
            // A reload is considered only when this session is still shown and the fetch asked for
            // one or the wait timed out.
            if (isCurrentSession(viewModel, sessionId) && (needsReload.element || completed == null)) {
                runCatching { repository.messages(sessionId) }.onSuccess { fetched ->
                    if (isCurrentSession(viewModel, sessionId)) {
                        // A timeout alone replaces nothing; messages are rebuilt only when flagged
                        // or the server holds an assistant message whose id is not in
                        // knownMessageIds.
                        val hasNewReply = fetched.any {
                            it.info.role == "assistant" && !knownMessageIds.contains(it.info.id)
                        }
                        if (needsReload.element || hasNewReply) {
                            // Keys are captured before clearing liveMessages so the merger still
                            // receives the ids that were live.
                            val previousKeys = viewModel.liveMessages.keys.toSet()
                            viewModel.liveMessages.clear()
                            val mapped = fetched.mapNotNull { viewModel.toChatMessage(it) }
                            val merged = MessageMerger.merge(
                                mapped,
                                viewModel._uiState.value.messages,
                                extras,
                                previousKeys,
                                viewModel.queuedMessages(sessionId),
                                viewModel.optimisticMessages(sessionId),
                            )
                            // The sending flags are cleared here only when the list was rebuilt.
                            viewModel._uiState.update {
                                it.copy(messages = merged, isSending = false, isAwaitingResponse = false)
                            }
                            viewModel.loadSessionDetails(sessionId)
                            viewModel.notifyMessagesChanged()
                        }
                    }
                }
            }
        }.onFailure { error ->
            actualSessionId?.let { viewModel.stopStreaming(it) }
            // Removes this prompt's pending entry so it does not remain listed after a failure.
            if (pendingMessageId != null) {
                viewModel._pendingMessages.update { pending ->
                    pending.filter { it.message.id != pendingMessageId }
                }
            }
            // Flags are reset when no session was resolved or the failing session is still shown,
            // so a failure elsewhere leaves another session's flags untouched.
            if (actualSessionId == null || viewModel._uiState.value.sessionId == actualSessionId) {
                viewModel._uiState.update { it.copy(isSending = false, isAwaitingResponse = false) }
            }
            viewModel.reportError(error)
        }
    }
}
