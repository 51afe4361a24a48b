/*
 * Passes each combined pair of host session entries and state to the catalog handler.
 */
package app.session

import kotlinx.coroutines.flow.combine

private suspend fun RuntimeWork.refreshCatalog() {
    // combine emits only after both flows have emitted, then emits again whenever either one
    // changes.
    combine(host.sessionEntriesFlow, stateFlow) { entries, state -> entries to state }
        .collect { onCatalogInputsChanged(it) }
}
