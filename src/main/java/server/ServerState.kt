/*
 * The server status the chat scaffold's status dialog shows (app/chat2/ChatScreenContent): the current chat
 * backend (its serverClient holder) and whether it runs, under the dialog's names.
 */
package server

import app.backend.AgentConnectionState
import app.runtime2.ProviderRegistry
import app.session.ActiveChatSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.context.GlobalContext

sealed interface ServerState

data object IdleServerState : ServerState

data object StartingServerState : ServerState

data class RunningServerState(val detail: String) : ServerState

data class MessageServerState(val message: String) : ServerState

data class ErrorServerState(val message: String) : ServerState

/** The chat backend the scaffold's serverClient holder holds. */
typealias ServerClient = ActiveChatSession

/**
 * The backend's state as the dialog shows it, read when the dialog opens: the local runtime's own status; any other
 * backend runs while its health answers healthy (until it answers, the state the backend reports).
 */
val ServerClient.statusFlow: StateFlow<ServerState>
    get() = MutableStateFlow(
        when (val state = if (this is ProviderRegistry) toConnectionState(runtime.currentState()) else connectionState.value) {
            AgentConnectionState.Available -> RunningServerState(displayName)
            AgentConnectionState.Starting -> StartingServerState
            AgentConnectionState.Busy -> MessageServerState(displayName)
            is AgentConnectionState.Unavailable -> state.message?.let(::ErrorServerState) ?: IdleServerState
        },
    ).also { shown ->
        if (this !is ProviderRegistry) GlobalContext.get().get<CoroutineScope>().launch {
            shown.value = checkHealth().fold({ if (it.healthy) RunningServerState(displayName) else IdleServerState }, { it.message?.let(::ErrorServerState) ?: IdleServerState })
        }
    }
