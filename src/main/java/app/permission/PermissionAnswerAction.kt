/*
 * Answers a pending permission request on a runtime from a broadcast, within an eight-second
 * limit, and dismisses its notification only when the answer reports success. Failures are logged,
 * not rethrown.
 */
package app.permission

import android.content.BroadcastReceiver
import android.util.Log
import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeout

internal suspend fun permissionAnswerAction(
    scope: CoroutineScope,
    runtimeId: String?,
    application: AndCodeApplication,
    permissionKey: String,
    permissionName: String,
    request: PermissionResponse,
    force: Boolean,
    pendingResult: BroadcastReceiver.PendingResult,
) {
    try {
        val result = runCatching {
            // Exceeding 8000 ms throws a timeout exception that runCatching catches, so it is
            // logged like any other failure.
            withTimeout(8_000L) {
                // Falls back to the selected runtime when no id is given or it is not found.
                val target = runtimeId
                    ?.let { application.runtimeRegistry().findRuntime(it) }
                    ?: (application.runtimeRegistry().state.selectedRuntime.value ?: error("No OpenCode runtime is selected"))
                target.replyToPermission(permissionKey, permissionName, request, force)
            }
        }
        // A thrown exception and a false answer both give false, leaving the notification shown.
        if (result.getOrDefault(false)) {
            runCatching { application.notificationCanceller().cancelNotifications(permissionName) }
        }
        result.exceptionOrNull()?.let {
            Log.w("PermissionAction", "Failed to answer permission $permissionName", it)
        }
    } finally {
        // Always ends the broadcast's pending work; an error from finish is swallowed.
        runCatching { pendingResult.finish() }
    }
}

/**
 * The answer PermissionActionReceiver launches: [sessionId] and [requestId] name the request,
 * [remember] keeps the [response] for later requests of its kind.
 */
internal class PermissionAnswerAction(
    private val runtimeId: String?,
    private val application: AndCodeApplication,
    private val sessionId: String,
    private val requestId: String,
    private val response: PermissionResponse,
    private val remember: Boolean,
    private val pendingResult: BroadcastReceiver.PendingResult,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        permissionAnswerAction(scope, runtimeId, application, sessionId, requestId, response, remember, pendingResult)
}
