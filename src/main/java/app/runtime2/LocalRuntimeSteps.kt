/*
 * The local runtime as the sign-in screen reads it: the manager's status, the last step run on it
 * (null while none has failed; OperationFailed with the step's name and message when it failed)
 * and what metadata.json holds, read again once a step ends. run takes one step at a time.
 */
package app.runtime2

import androidx.compose.runtime.mutableIntStateOf
import app.runtime.RuntimeStatus
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LocalRuntimeSteps(private val manager: LocalRuntimeManager, private val scope: CoroutineScope) {
    val status: StateFlow<RuntimeStatus> get() = manager.publicState

    private val lastOperation = MutableStateFlow<UpdateState?>(null)
    val operation: StateFlow<UpdateState?> = lastOperation.asStateFlow()

    /** Bumped when a step ends, so a screen that read [metadata] reads it again. */
    private val stepsEnded = mutableIntStateOf(0)

    val metadata: LocalRuntimeMetadata?
        get() {
            stepsEnded.intValue
            return manager.readMetadata()
        }

    private var running: Job? = null

    /** Runs [work] as the step [name] unless a step is under way; a failure is kept in [operation]. */
    fun run(name: String, work: suspend () -> Result<*>) {
        if (running?.isActive == true) return
        lastOperation.value = null
        running = scope.launch {
            work().onFailure { lastOperation.value = OperationFailed(name, it.message ?: it.toString()) }
            stepsEnded.intValue++
        }
    }

    /** Installs the full development tools (git and the build tools) into the runtime's rootfs. */
    fun installDevelopmentTools() = run("development-tools-install") { manager.prepareDevelopmentTools() }
}
