/*
 * Immutable snapshot of one runtime's catalog: health, sessions, providers, agents and workspaces,
 * plus refresh and agent-loading flags and separate error messages.
 */
package app.session

import com.dalvaro.andcode.core.api.OpenCodeAgent
import com.dalvaro.andcode.core.api.OpenCodeHealth
import com.dalvaro.andcode.core.api.OpenCodeSession
import com.dalvaro.andcode.core.api.ProviderCatalog

/**
 * Only runtime is required; every other field defaults to null, empty or false.
 */
data class RuntimeCatalogState(
    val runtime: ActiveChatSession?,
    val health: OpenCodeHealth? = null,
    val sessions: List<OpenCodeSession> = emptyList(),
    val providers: ProviderCatalog = ProviderCatalog(),
    val agents: List<OpenCodeAgent> = emptyList(),
    val workspaces: List<app.project.ProjectItem> = emptyList(),
    val isRefreshing: Boolean = false,
    val error: String? = null,
    val agentsError: String? = null,
    val agentsLoading: Boolean = false,
    val agentsInitialReadPending: Boolean = false,
    // session area: the session-list fields SessionManager sets (the list fetch and the full load).
    val errorMessage: String? = null,
    val sessionsError: String? = null,
    val sessionsPending: Boolean = false,
    val sessionsLoading: Boolean = false,
    val runtimeSessions: List<OpenCodeSession> = emptyList(),
) {
    /** [providers] under the name the provider settings read. */
    val providerCatalog: ProviderCatalog get() = providers

    /** The key the catalog is filed under: its runtime's id (null before a runtime is chosen). */
    val titleKey: String? get() = runtime?.id
}
