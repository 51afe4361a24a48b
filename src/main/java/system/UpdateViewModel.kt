/*
 * The local runtime's update card (ServiceProvider case 13): its status and last update outcome,
 * the update check and rollback version, the free space for a download (read when asked), the
 * update and rollback steps that the runtime service runs, and the string lookup.
 */
package system

import androidx.lifecycle.ViewModel
import app.runtime.RuntimeStatus
import app.runtime2.UpdateState
import kotlinx.coroutines.flow.StateFlow

class UpdateViewModel(
    val installState: StateFlow<RuntimeStatus>,
    val updateState: StateFlow<UpdateState>,
    val checkForUpdate: suspend () -> Result<String?>,
    val rollbackVersion: () -> String?,
    val usableBytes: () -> Any?,
    val update: () -> Boolean,
    val rollback: () -> Boolean,
    val strings: (Any?) -> Any?,
) : ViewModel()
