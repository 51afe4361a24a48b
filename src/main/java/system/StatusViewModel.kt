/*
 * The local runtime's status for the status screens (ServiceProvider cases 0 and 12): the status
 * as the runtime manager publishes it, and one check of the runtime launched when the view model
 * is made.
 */
package system

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.runtime.RuntimeStatus
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class StatusViewModel(
    val status: StateFlow<RuntimeStatus>,
    refresh: suspend () -> Any?,
) : ViewModel() {
    init {
        viewModelScope.launch { refresh() }
    }
}
