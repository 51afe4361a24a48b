package app.mcp

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.connection.ConnectionRepository
import app.session.ActiveChatSession
import app.settings.McpUiState
import com.dalvaro.andcode.core.api.McpServer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The MCP servers of one backend ([sessionId], a runtime of [connections]): lists them, connects,
 * disconnects and restarts them, signs them in (OAuth) or out, and holds the add-server form.
 * A call on a backend that is gone does nothing; a failed call leaves its message in [McpUiState.error].
 */
class McpViewModel(private val connections: ConnectionRepository, val sessionId: String) : ViewModel() {

    val uiState = MutableStateFlow(McpUiState())

    /** [uiState] under the name the settings coroutines update. */
    val state: MutableStateFlow<McpUiState> get() = uiState

    fun sessionFor(id: String): ActiveChatSession? = connections.findRuntime(id)

    /** Reads the backend's servers again; servers that wait for a sign-in become actionable. */
    fun refresh() {
        val session = sessionFor(sessionId) ?: return
        uiState.update { it.copy(isRefreshing = true, supportsOAuth = session.capabilities().supportsProviderAuth) }
        viewModelScope.launch {
            runCatching { session.mcpServers() }
                .onSuccess { servers ->
                    val actionable = servers.filter { it.status == "needs_auth" || it.status == "needs_client_registration" }
                    uiState.update { state ->
                        state.copy(servers = servers, actionableServers = actionable.map { it.name }.toSet(), isRefreshing = false)
                    }
                }
                .onFailure { error -> uiState.update { it.copy(error = error.message, isRefreshing = false) } }
        }
    }

    /** Disconnects a connected server and connects any other. */
    fun toggle(server: McpServer) = change { session ->
        if (server.status == "connected") session.disconnectMcpServer(server.name) else session.connectMcpServer(server.name)
    }

    fun restart(server: McpServer) = change { session ->
        session.disconnectMcpServer(server.name)
        session.connectMcpServer(server.name)
    }

    /** Signs the server out: its stored OAuth credentials are removed. */
    fun remove(server: McpServer) = change { session -> session.removeMcpAuth(server.name) }

    fun select(server: McpServer) = uiState.update { it.copy(selected = server) }

    /** Starts the server's OAuth sign-in; its URL lands in [McpUiState.authorizationUrl] for the code entry. */
    fun authenticate(server: McpServer) {
        val session = sessionFor(sessionId) ?: return
        if (uiState.value.isAuthorizing) return
        uiState.update { it.copy(isAuthorizing = true) }
        viewModelScope.launch {
            runCatching { session.mcpAuth(server.name) }
                .onSuccess { start ->
                    uiState.update {
                        it.copy(authorizationUrl = start.authorizationUrl, oauthServerName = server.name, oauthCode = "", isAuthorizing = false)
                    }
                }
                .onFailure { error -> uiState.update { it.copy(error = error.message, isAuthorizing = false) } }
        }
    }

    /** Closes the add-server form and clears its fields. */
    fun reset() = uiState.update {
        it.copy(showAddDialog = false, addName = "", addCommand = "", addUrl = "", addHeaders = "", error = null)
    }

    private fun change(call: suspend (ActiveChatSession) -> Unit) {
        val session = sessionFor(sessionId) ?: return
        uiState.update { it.copy(isSaving = true) }
        viewModelScope.launch {
            val failure = runCatching { call(session) }.exceptionOrNull()
            uiState.update { it.copy(isSaving = false, error = failure?.message ?: it.error) }
            refresh()
        }
    }
}
