/*
 * Answers a permission request at once with "allow once" when the chat auto-accepts permissions;
 * a failed reply shows the error.
 */
package app.chat

import app.permission.PermissionResponse
import app.runtime2.describeError
import app.session.SessionRepository
import com.dalvaro.andcode.core.api.PermissionRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

class PermissionAutoAccepter(
    private val repository: SessionRepository,
    private val request: PermissionRequest,
    private val viewModel: ChatViewModel,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        runCatching { repository.replyToPermission(request.sessionId, request.id, PermissionResponse.ONCE, false) }
            .onSuccess { viewModel.onPermissionResolved(request.id) }
            .onFailure { error ->
                viewModel.uiState.update { it.copy(error = describeError("OpenCode operation failed", error)) }
            }
    }
}
