/*
 * Runs one send cycle for a ChatViewModel, reading and updating its mutableUiState while
 * SessionRepository makes the server calls. The order is: resolve or create the session, record a
 * new one, optionally refresh, launch the prompt send, pick up the server title, notify the
 * listener, wait for the reply, stop watching, then fetch and merge messages. The ui state's
 * sessionId serves as a guard throughout, so results for a session the user has left are dropped.
 */
package app.chat

import androidx.lifecycle.viewModelScope
import app.message.mergeMessages
import app.session.SessionRepository
import app.store.StoredSession
import com.dalvaro.andcode.core.api.OpenCodeSession
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 現在の session (無ければ作成する) へ送信し、応答を待ってからメッセージ一覧を同期する。
 * 失敗した場合は送信中の状態を戻し、エラーを ViewModel へ渡す。
 */
internal class SessionSyncAction(
    private val viewModel: ChatViewModel,
    private val sessionRepository: SessionRepository,
) {
    /**
     * requestedAt is used only when a new session is created. knownMessageIds are the ids present
     * before sending, used to spot a new assistant reply.
     */
    suspend fun refresh(
        requestedAt: Long,
        refreshBeforeSend: Boolean,
        prompt: String,
        model: String,
        knownMessageIds: Set<String>,
    ) {
        // Declared outside runCatching so the failure handler knows which session to stop
        // watching; it stays null if the failure came before an id was known, such as
        // createSession throwing.
        var activeSessionId: String? = null
        runCatching {
            val currentSessionId = viewModel.mutableUiState.value.sessionId
            val session: OpenCodeSession? = if (currentSessionId != null) {
                null
            } else {
                sessionRepository.createSession(null, viewModel.mutableUiState.value.selectedWorkspacePath)
            }
            // requireNotNull cannot fail here, because session is non-null exactly when
            // currentSessionId is null.
            val sessionId: String = currentSessionId ?: requireNotNull(session).id
            activeSessionId = sessionId
            if (session != null) {
                viewModel.rememberSession(session.id, requestedAt)
                viewModel.mutableUiState.update { state ->
                    state.copy(
                        sessionId = session.id,
                        title = session.title,
                        selectedWorkspacePath = session.directory?.takeUnless { it.isBlank() }
                            ?: state.selectedWorkspacePath,
                    )
                }
                viewModel.saveSession(StoredSession(sessionId = session.id))
                viewModel.onStateChanged()
            }
            if (refreshBeforeSend) {
                viewModel.refreshSession(sessionId, sessionRepository)
            }
            // Launched rather than awaited, so awaitReply below runs while the prompt is in
            // flight; exceptions inside this coroutine do not reach the onFailure below.
            viewModel.viewModelScope.launch {
                viewModel.sendPrompt(sessionRepository, sessionId, prompt, model)
            }
            // サーバ側で付いたタイトルを反映する
            runCatching { sessionRepository.session(sessionId).title }.onSuccess { title ->
                if (!title.isBlank() && title != viewModel.mutableUiState.value.title) {
                    viewModel.mutableUiState.update { it.copy(title = title) }
                    viewModel.onStateChanged()
                }
            }
            viewModel.sessionListener?.onSessionOpened(sessionId)
            // Set only by the awaitReply callback, which separates a finished reply from a null
            // result.
            var replyCompleted = false
            // 応答を最大 2 分待つ。タイムアウト時は null
            val reply = withTimeoutOrNull(120_000L) {
                viewModel.awaitReply(sessionId, sessionRepository, knownMessageIds) { replyCompleted = true }
            }
            viewModel.stopWatching(sessionId)
            // Messages are fetched only if the session is still shown and either the reply
            // finished or reply is null, which includes the timeout.
            if (isCurrentSession(sessionId) && (replyCompleted || reply == null)) {
                runCatching { sessionRepository.messages(sessionId) }.onSuccess { messages ->
                    if (isCurrentSession(sessionId)) {
                        val hasNewReply = messages.any { message ->
                            message.info.role == "assistant" && !knownMessageIds.contains(message.info.id)
                        }
                        // After a timeout, the merge happens only if an assistant message outside
                        // knownMessageIds has appeared.
                        if (replyCompleted || hasNewReply) {
                            // The streaming ids are captured before the clear so that
                            // mergeMessages can still reconcile those parts.
                            val streamingIds = viewModel.streamingParts.keys.toSet()
                            viewModel.streamingParts.clear()
                            viewModel.mutableUiState.update { state ->
                                state.copy(
                                    messages = mergeMessages(
                                        messages.mapNotNull { viewModel.toChatMessage(it) },
                                        state.messages,
                                        streamingIds,
                                        viewModel.pendingMessages(sessionId),
                                        viewModel.failedMessages(sessionId),
                                    ),
                                    isSending = false,
                                    isStreaming = false,
                                )
                            }
                            viewModel.onMessagesSynced(sessionId)
                            viewModel.notifyMessagesChanged()
                        }
                    }
                }
            }
        }.onFailure { error ->
            activeSessionId?.let { viewModel.stopWatching(it) }
            // Flags are reset only for the session still on screen, or when no session id was ever
            // obtained.
            if (activeSessionId == null || viewModel.mutableUiState.value.sessionId == activeSessionId) {
                viewModel.mutableUiState.update { it.copy(isSending = false, isStreaming = false) }
            }
            viewModel.handleError(error)
        }
    }

    /**
     * Reads the live state on each call, so it reflects switches made during suspensions.
     */
    private fun isCurrentSession(sessionId: String): Boolean =
        viewModel.mutableUiState.value.sessionId == sessionId
}
