/*
 * Loads a runtime's provider catalog and stores it in the UI state when it differs from the
 * selected one, then writes the server version with the catalog to the health cache.
 */
package app.session

import app.session.ActiveChatSession as SessionInfo
import app.runtime2.RuntimeUtils
import kotlinx.coroutines.flow.update

/** Loads the provider catalog of a runtime and reports the server version for it. */
class HealthRefresher(private val owner: SessionManager, private val session: SessionInfo) {
  suspend fun run() {
    val catalog = runCatching { session.providers() }.getOrElse { return }
    // A result for a runtime that is no longer selected is dropped.
    if (owner.stateHolder.selectedRuntime.value?.id != session.id) return
    val state = owner.uiState
    if (RuntimeUtils.catalogChanged(RuntimeUtils.selectedCatalog(state.value, session), catalog)) {
      state.update { it.copy(providers = catalog) }
    }
    // Nothing to report without a connected provider.
    if (catalog.connected.isEmpty()) return
    val version =
      state.value.health?.version ?: runCatching { session.health() }.getOrNull()?.version.orEmpty()
    if (version.isNotBlank()) owner.healthCache?.write(session.id, version, catalog)
  }
}
