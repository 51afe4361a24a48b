/*
 * Adapts three NotificationCanceller handlers to one three-argument callback and picks the handler
 * by caseIndex. Index 0 handles permission requests, 1 handles a session given as a String, and
 * any other value handles question requests. Each handler gets directory, which may be null, and
 * runtimeId, which must be a non-null String. A null runtimeId or a wrong request type throws
 * before any handler runs.
 */
package app.di

import app.permission.NotificationCanceller
import com.dalvaro.andcode.core.api.PermissionRequest
import com.dalvaro.andcode.core.api.QuestionRequest

class RequestForwarder(
    private val handler: NotificationCanceller,
    private val caseIndex: Int
) : Function3<Any?, Any?, Any?, Unit> {
    override fun invoke(request: Any?, directory: Any?, runtimeId: Any?): Unit = when (caseIndex) {
        0 -> {

            handler.handlePermissionRequest(
                request as PermissionRequest,
                directory as String?,
                runtimeId as String
            )

            Unit
        }

        1 -> {

            handler.handleSession(
                request as String,
                directory as String?,
                runtimeId as String
            )

            Unit
        }

        else -> {

            handler.handleQuestionRequest(
                request as QuestionRequest,
                directory as String?,
                runtimeId as String
            )

            Unit
        }
    }
}
