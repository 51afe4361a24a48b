/*
 * The inbox screen's view model: the rows it shows and the actions on them (answer an approval,
 * stop a run, reply to a session), each run once per id on the runtime that serves the row.
 */
package app.inbox

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.connection.ConnectionRepository
import app.permission.PermissionResponse
import app.session.ActiveChatSession
import com.dalvaro.andcode.core.api.OpenCodeSession
import com.dalvaro.andcode.core.api.PermissionRequest
import app.session.RuntimeSessionRef
import app.session.SessionMonitor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation

/** The inbox view model under the name the screen, the selection job and ApplicationSupplier use. */
typealias ChatViewModel = InboxViewModel

/** A session row: the session and the id of the runtime that serves it (null: the selected one). */
data class InboxChat(val session: OpenCodeSession, val runtimeName: String? = null) : InboxItem {
    val sessionId: String get() = session.id
    override val itemKey: String get() = "chat:${session.id}"
}

/** The session row under the names the reply and stop actions take it by. */
typealias ReplyPrompt = InboxChat
typealias ModifierExtensions = InboxChat

/** An approval row: the permission request waiting for an answer, with the row of its top-level session. */
data class PendingApproval(val provider: InboxChat, val request: PermissionRequest) : InboxItem {
    val runtimeName: String? get() = provider.runtimeName
    override val itemKey: String get() = "approval:${request.id}"
}

/** The approval row under the name SessionStateContinuation builds it by. */
typealias PreviewCommand = PendingApproval

/** The approval answer as the callback hands it to [InboxViewModel.runAction]. */
class PermissionGrantJob(
    private val request: PermissionRequest,
    private val response: PermissionResponse,
    private val remember: Boolean,
    private val store: InboxViewModel,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (ActiveChatSession) -> Unit {
    override suspend fun invoke(repository: ActiveChatSession) =
        repository.permissionGrantJob(request, response, remember, store)
}

class InboxViewModel(
    runtimeCommands: ConnectionRepository,
    private val onMessageAppended: (String) -> Unit = {},
    val monitor: SessionMonitor,
    sessions: Flow<List<RuntimeSessionRef>>,
) : ViewModel() {
    val runtimeManager: ConnectionRepository = runtimeCommands
    val uiState = MutableStateFlow(InboxUiState())
    val selectedChatIds = MutableStateFlow<Set<String>>(emptySet())
    val requests = Requests()

    init {
        // The sections follow the sessions, the monitor's activity, the selected runtime and the
        // unread (finished) sessions; SessionStateContinuation case 0 builds them.
        combine(
            sessions,
            monitor.state,
            runtimeManager.selectedRuntime,
            monitor.state.map { it.unreadSessionIds },
            uiState,
            SessionStateContinuation(this, 0),
        ).onEach { next -> uiState.update { it.copy(content = (next as InboxUiState).content) } }
            .launchIn(viewModelScope)
    }

    /** Answered approvals leave the list; a reply is pending until it is sent, or failed. */
    inner class Requests {
        fun resolvePermission(requestId: String) = uiState.update { state ->
            val approvals = state.content.pendingApprovals.filterNot { it is PendingApproval && it.request.id == requestId }
            state.copy(content = state.content.copy(pendingApprovals = approvals))
        }

        fun markPending(sessionId: String) = setFailed(sessionId, false)

        fun setFailed(sessionId: String, failed: Boolean) = uiState.update { state ->
            state.copy(failedReplyIds = if (failed) state.failedReplyIds + sessionId else state.failedReplyIds - sessionId)
        }
    }

    /** Runs [job] on the runtime named [runtimeName] unless an action of [kind] for [id] is already in flight. */
    fun runAction(id: String, kind: ActionKind, runtimeName: String?, job: suspend (ActiveChatSession) -> Unit) {
        var started = false
        uiState.update { state ->
            val ids = state.selectSet(kind)
            started = id !in ids
            if (started) state.withSelection(kind, ids + id) else state
        }
        if (started) viewModelScope.launch { sessionUpdateJob(runtimeName, job, kind, id) }
    }

    fun stop(chat: InboxChat) = runAction(chat.sessionId, ActionKind.STOP, chat.runtimeName, AbortSessionContinuation(chat))

    fun reply(chat: InboxChat, text: String) = runAction(chat.sessionId, ActionKind.REPLY, chat.runtimeName) { repository ->
        repository.promptRequestJob(chat, text, this)
        onMessageAppended(chat.sessionId)
    }

    fun consumeFailure() = uiState.update { it.copy(failure = null) }

    // Members the inbox route calls.
    fun answer(approval: PendingApproval, response: PermissionResponse, remember: Boolean) =
        runAction(approval.request.id, ActionKind.APPROVAL, approval.runtimeName, PermissionGrantJob(approval.request, response, remember, this, null))

    /** A read finished row leaves the list (the monitor no longer counts it unread). */
    fun markRead(chat: InboxChat) {
        monitor.markSessionRead(chat.sessionId)
        uiState.update { state ->
            state.copy(content = state.content.copy(finished = state.content.finished.filterNot { it.itemKey == chat.itemKey }))
        }
    }

    fun markAllRead() {
        monitor.state.value.unreadSessionIds.forEach(monitor::markSessionRead)
        uiState.update { state -> state.copy(content = state.content.copy(finished = emptyList())) }
    }

    fun toggleSelected(chat: InboxChat) = selectedChatIds.update { ids ->
        if (chat.sessionId in ids) ids - chat.sessionId else ids + chat.sessionId
    }
}
