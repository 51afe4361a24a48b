/*
 * Aborts a chat session. The view model is notified first, then the repository call runs with its
 * exception captured. On success the aborting and busy flags are cleared. On failure a formatted
 * error message is stored instead, and those flags are left as they were.
 */
package app.chat

import app.session.SessionRepository
import app.runtime2.opencodeErrorMessage
import kotlinx.coroutines.flow.update

class AbortSessionCoroutine(
    val viewModel: ChatViewModel,
    val sessionId: String,
    val repository: SessionRepository,
) {
    suspend fun run() {
        viewModel.onSessionAborted(sessionId)
        val abortSession = runCatching { repository.abortSession(sessionId) }
        if (abortSession.isSuccess) {
            viewModel.state.update { it.copy(isAborting = false, isBusy = false) }
        }
        val action = abortSession.exceptionOrNull()
        if (action != null) {
            viewModel.state.update { it.copy(errorMessage = opencodeErrorMessage("OpenCode operation failed", action)) }
        }
    }
}
