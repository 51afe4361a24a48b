/*
 * Sends a permission reply and mirrors the outcome into the chat view model's UI state.
 */
package app.chat

import app.runtime2.describeError
import app.permission.PermissionRequest2
import app.session.SessionRepository
import com.dalvaro.andcode.core.api.PermissionRequest
import kotlinx.coroutines.flow.update
import kotlin.coroutines.cancellation.CancellationException

suspend fun resolvePermission(
    client: SessionRepository,
    request: PermissionRequest,
    reply: PermissionRequest2,
    persist: Boolean,
    viewModel: ChatViewModel,
    requestId: String,
) {
    // Any exception thrown by the reply call, other than cancellation, lands in onFailure and
    // becomes an error message instead of propagating to the caller.
    runCatching { client.replyToPermission(request.sessionId, request.id, reply, persist) }
        .onSuccess { applied ->
            if (applied) {
                // The pending entry is removed by the caller's requestId, and only after an
                // applied reply; a false result keeps the entry and sets an error instead.
                viewModel.uiState.update { state ->
                    state.copy(permissions = state.permissions.filter { it.id != requestId })
                }
                viewModel.onPermissionResolved(requestId)
            }
            else viewModel.uiState.update { it.copy(error = "OpenCode could not apply that permission response") }
        }
        .onFailure { error ->
            if (error is CancellationException) throw error
            viewModel.uiState.update { it.copy(error = describeError("OpenCode operation failed", error)) }
        }
}
