/*
 * After waiting pollIntervalMillis, hides any shown error, resets its message, and clears
 * timeoutJob.
 */
package app.workspace

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.update

internal suspend fun WorkspaceViewModel.clearErrorAfterDelay() {
    delay(pollIntervalMillis)
    if (uiState.value.showError) {
        uiState.update { it.copy(showError = false, errorMessage = stringResolver(com.dalvaro.andcode.R.string.no_error_message)) }
    }
    timeoutJob = null
}

/** [clearErrorAfterDelay] as the body of a launch (settings2 ActionInvoker's retry kind). */
class ClearErrorDelayCoroutine(private val viewModel: WorkspaceViewModel) : suspend (CoroutineScope) -> Unit {
    constructor(viewModel: WorkspaceViewModel, completion: Continuation<*>?) : this(viewModel)

    override suspend fun invoke(scope: CoroutineScope) = viewModel.clearErrorAfterDelay()
}
