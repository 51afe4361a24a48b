/*
 * The server status the chat scaffold's status dialog shows (app/chat2/ChatScreenContent): the current chat
 * backend (its serverClient holder) and its connection state under the dialog's names.
 */
package server

import app.backend.AgentConnectionState
import app.session.ActiveChatSession
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

sealed interface ServerState

data object IdleServerState : ServerState

data object StartingServerState : ServerState

data class RunningServerState(val detail: String) : ServerState

data class MessageServerState(val message: String) : ServerState

data class ErrorServerState(val message: String) : ServerState

/** The chat backend the scaffold's serverClient holder holds. */
typealias ServerClient = ActiveChatSession

/** The backend's connection state as the dialog shows it, read when the dialog opens. */
val ServerClient.statusFlow: StateFlow<ServerState>
    get() = MutableStateFlow(
        when (val state = connectionState.value) {
            AgentConnectionState.Available -> RunningServerState(displayName)
            AgentConnectionState.Starting -> StartingServerState
            AgentConnectionState.Busy -> MessageServerState(displayName)
            is AgentConnectionState.Unavailable -> state.message?.let(::ErrorServerState) ?: IdleServerState
        },
    )
