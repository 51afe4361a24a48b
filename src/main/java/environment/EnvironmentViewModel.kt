/*
 * The local runtime's environment screen (ServiceProvider case 15): its status and last update
 * outcome, the runtime service's reinstall, development-tools and delete steps, what is installed,
 * the string lookup and the wireless-debugging link (its state, pair, connect, disconnect and the
 * watch for its connect service). The screen's start task runs once when the view model is made.
 */
package environment

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.runtime.RuntimeStatus
import app.runtime2.ConnectionState
import app.runtime2.UpdateState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class EnvironmentViewModel(
    val installState: StateFlow<RuntimeStatus>,
    val updateState: StateFlow<UpdateState>,
    task: suspend CoroutineScope.() -> Unit,
    val reinstall: () -> Boolean,
    val installFullDevelopmentTools: () -> Boolean,
    val runtimeEnvironmentInstalled: () -> Boolean,
    val fullDevelopmentToolsInstalled: () -> Boolean,
    val delete: () -> Boolean,
    val strings: (Any?) -> Any?,
    val pairingState: StateFlow<ConnectionState>,
    val pair: suspend (Int, String, Int) -> Result<Unit>,
    val connect: suspend (Int) -> Boolean,
    val disconnect: suspend () -> Result<Unit>,
    val startDiscovery: () -> Unit,
) : ViewModel() {
    init {
        viewModelScope.launch(block = task)
    }
}
