/*
 * The normalized live events of an OpenCode server, shared by the V1 stream, the V2 translator and
 * the local runtimes that speak the same shape.
 */
package com.dalvaro.andcode.core.api

/**
 * Sealed, so a `when` over the events is checked for exhaustiveness, and a new event type needs a
 * branch in each such `when`.
 */
sealed interface OpenCodeEvent {
    data object ServerConnected : OpenCodeEvent

    data class MessageUpdated(val info: OpenCodeMessageInfo) : OpenCodeEvent

    data class MessagePartUpdated(val part: OpenCodePart) : OpenCodeEvent

    /**
     * Carries a change to one named `field` of the part identified by the session, message and
     * part ids, as a `delta` string rather than the whole part.
     */
    data class MessagePartDelta(
        val sessionId: String,
        val messageId: String,
        val partId: String,
        val field: String,
        val delta: String,
    ) : OpenCodeEvent

    data class PermissionAsked(val request: PermissionRequest) : OpenCodeEvent

    data class PermissionReplied(val sessionId: String, val requestId: String) : OpenCodeEvent

    data class QuestionAsked(val request: QuestionRequest) : OpenCodeEvent

    data class QuestionReplied(val sessionId: String, val requestId: String) : OpenCodeEvent

    data class SessionIdle(val sessionId: String) : OpenCodeEvent

    data class SessionCreated(val session: OpenCodeSession) : OpenCodeEvent

    data class SessionUpdated(val session: OpenCodeSession) : OpenCodeEvent

    data class SessionStatusChanged(
        val sessionId: String,
        val status: String,
        val retry: RunRetry? = null,
    ) : OpenCodeEvent

    /**
     * `sessionId` may be null, so an error is not always tied to a session.
     */
    data class SessionError(
        val sessionId: String?,
        val message: String? = null,
        val name: String? = null,
    ) : OpenCodeEvent {
        /**
         * Uses the same isAbortError check as OpenCodeMessageError.isAbort, applied to the event's
         * name and message.
         */
        fun isAbort(): Boolean = isAbortError(name, message)
    }

    /**
     * Keeps the event's type and raw text, so events without a case of their own are still
     * delivered.
     */
    data class Unknown(val type: String, val raw: String) : OpenCodeEvent
}
