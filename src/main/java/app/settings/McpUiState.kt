package app.settings

import com.dalvaro.andcode.core.api.McpServer

/**
 * The MCP settings screen's state ([app.mcp.McpViewModel.uiState]): the backend's servers and which
 * of them can still be signed in, the busy flags of the list, the OAuth sign-in and its code entry,
 * and the add-server form.
 */
data class McpUiState(
    val servers: List<McpServer> = emptyList(),
    val selected: McpServer? = null,
    /** Names of the servers that wait for an OAuth sign-in, which their rows offer. */
    val actionableServers: Set<String> = emptySet(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val isSaving: Boolean = false,
    /** Whether the backend signs MCP servers in at all (OpenCode does; the local agents don't). */
    val supportsOAuth: Boolean = false,
    val isAuthenticating: Boolean = false,
    val isAuthorizing: Boolean = false,
    /** The URL of the sign-in that [app.mcp.McpViewModel.authenticate] started, for the screen to open. */
    val authorizationUrl: String? = null,
    val oauthServerName: String = "",
    val oauthCode: String = "",
    val showAddDialog: Boolean = false,
    val addName: String = "",
    val addCommand: String = "",
    val addUrl: String = "",
    val addHeaders: String = "",
    val error: String? = null,
)
