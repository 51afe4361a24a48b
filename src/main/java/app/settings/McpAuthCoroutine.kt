/*
 * Requests MCP authorization for a server, hands the returned authorization URL to onAuthUrl, and
 * records the outcome in viewModel.state.
 */
package app.settings

import app.session.SessionRepository
import kotlinx.coroutines.flow.update

private suspend fun mcpAuthCoroutine(
    authService: SessionRepository,
    serverName: String,
    onAuthUrl: (String) -> Unit,
    viewModel: McpViewModel,
) {
    // Each step has its own runCatching. If mcpAuth or onAuthUrl throws, the error message is
    // stored. On success the server name is stored and oauthCode is cleared. isAuthorizing ends
    // false on every path.
    runCatching { authService.mcpAuth(serverName) }
        .onSuccess { auth ->
            runCatching { onAuthUrl(auth.authorizationUrl) }
                .onSuccess {
                    viewModel.state.update {
                        it.copy(oauthServerName = serverName, oauthCode = "", isAuthorizing = false)
                    }
                }
                .onFailure { error ->
                    viewModel.state.update { it.copy(error = error.message, isAuthorizing = false) }
                }
        }
        .onFailure { error ->
            viewModel.state.update { it.copy(error = error.message, isAuthorizing = false) }
        }
}
