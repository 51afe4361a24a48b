/*
 * Answers a permission request through the repository and resolves it in the store only once the
 * answer is accepted.
 */
package app.inbox

import app.permission.PermissionRequest2
import app.session.SessionRepository
import com.dalvaro.andcode.core.api.PermissionRequest

internal suspend fun SessionRepository.permissionGrantJob(
    request: PermissionRequest,
    response: PermissionRequest2,
    remember: Boolean,
    store: ChatViewModel,
) {
    val accepted = respondToPermission(request.sessionId, request.id, response, remember)
    // A rejected answer throws IllegalStateException and leaves the request unresolved.
    check(accepted) { "Permission ${request.id} was not accepted" }
    store.requests.resolvePermission(request.id)
}
