/*
 * The workspace screen's state: the runtime status, the last update operation's outcome, whether a
 * refresh is running, and an error message with its visibility.
 */
package app.workspace

import app.runtime.RuntimeStatus
import app.runtime2.UpdateState

data class WorkspaceUiState(
    val runtimeStatus: RuntimeStatus,
    val actionStatus: UpdateState,
    val loading: Boolean,
    val errorMessage: String? = null,
    val showError: Boolean = false,
    /** True while the item action set by WorkspaceViewModel.itemActionHandler runs. */
    val isBusy: Boolean = false,
    // settings2 ActionInvoker: a refresh under way, the runtime seen ready, an action under way
    val refreshing: Boolean = false,
    val runtimeReady: Boolean = false,
    val busy: Boolean = false,
)
