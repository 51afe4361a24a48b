/*
 * collectLatest cancels the running block when a newer state arrives, so only the reconciliation
 * for the latest catalog state finishes. A fresh SyncModelSelection is built for each state.
 */
package app.session2

import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.flow.collectLatest

/**
 * Watch the session manager's runtime-catalog flow and reconcile the persisted model and agent
 * selection whenever a new catalog state is published.
 */
internal class ProviderSyncLauncher(
    private val application: AndCodeApplication,
) {
    suspend fun run() {
        val sessionManager = application.sessionManager
        sessionManager.uiStateFlow
            .collectLatest { state ->
                SyncModelSelection(application).run(state)
            }
    }
}
