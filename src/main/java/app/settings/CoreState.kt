/*
 * Groups the runtime catalog, app settings, MCP server list, active session and provider catalog.
 * The last two may be null.
 */
package app.settings

import app.chat.ui.AppSettingsState
import app.session.ActiveChatSession
import app.session.RuntimeCatalogState
import com.dalvaro.andcode.core.api.ProviderCatalog

internal data class CoreState(
    val runtime: RuntimeCatalogState,
    val preferences: AppSettingsState,
    val targets: List<McpServerInfo>,
    val selected: ActiveChatSession?,
    val providerCatalog: ProviderCatalog?,
)
