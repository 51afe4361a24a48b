package app.mcp

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.connection.ConnectionRepository
import app.session.ActiveChatSession
import app.settings.McpUiState
import com.dalvaro.andcode.core.api.McpServer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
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

    /** Opens the add-server form. */
    fun openAddDialog() = uiState.update { it.copy(showAddDialog = true, error = null) }

    /** The add-server form's fields as typed: the name, a command (a local server) or a URL (a remote one), and KEY=VALUE lines. */
    fun editAddForm(name: String, command: String, url: String, headers: String) =
        uiState.update { it.copy(addName = name, addCommand = command, addUrl = url, addHeaders = headers) }

    /**
     * Adds the form's server to the backend: a URL makes it remote (its lines are headers), else the command,
     * split into words, runs it locally (its lines are its environment). The name, command and URL also go
     * at the top, where the local agents read them. A form without a name, or without a command or URL, stays
     * open with its error; so does the backend's refusal ([McpUiState.error]). The form closes once the backend took it.
     */
    fun addServer() {
        val form = uiState.value
        val lines = form.addHeaders.lines().filter { '=' in it }
            .associate { it.substringBefore('=').trim() to JsonPrimitive(it.substringAfter('=').trim()) }
        val remote = form.addUrl.isNotBlank()
        val config = buildJsonObject {
            put("name", form.addName.trim())
            if (remote) put("url", form.addUrl.trim()) else put("command", form.addCommand.trim())
            put("config", buildJsonObject {
                if (remote) {
                    put("type", "remote")
                    put("url", form.addUrl.trim())
                    put("headers", JsonObject(lines))
                } else {
                    put("type", "local")
                    put("command", JsonArray(form.addCommand.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.map(::JsonPrimitive)))
                    put("environment", JsonObject(lines))
                }
            })
        }
        // The local agents' rule (ClaudeCodeProvider.addMcpServer), which an OpenCode server doesn't check.
        val missing = when {
            form.addName.isBlank() -> "An MCP server needs a name"
            !remote && form.addCommand.isBlank() -> "An MCP server needs a command or a URL"
            else -> null
        }
        if (missing != null) return uiState.update { it.copy(error = missing) }
        val session = sessionFor(sessionId) ?: return
        uiState.update { it.copy(isSaving = true, error = null) }
        viewModelScope.launch {
            runCatching { session.addMcpServer(config) }
                .onSuccess { reset(); uiState.update { it.copy(isSaving = false) }; refresh() }
                .onFailure { error -> uiState.update { it.copy(isSaving = false, error = error.message ?: error.toString()) } }
        }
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
