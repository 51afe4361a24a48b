/*
 * After waiting pollIntervalMillis, hides any shown error, resets its message, and clears
 * timeoutJob.
 */
package app.workspace

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

internal suspend fun WorkspaceViewModel.clearErrorAfterDelay() {
    delay(pollIntervalMillis)
    if (uiState.value.showError) {
        uiState.update { it.copy(showError = false, errorMessage = stringResolver(com.dalvaro.andcode.R.string.no_error_message)) }
    }
    timeoutJob = null
}
