/*
 * Why a run that has gone quiet seems stuck, as the stall check finds it: the reason, an optional
 * detail (error text, tool name, disconnect reason) and how long the run has been idle.
 */
package app.chat.diagnostics

import app.status.RunStatusInfo
import app.status.RunStatusKind

/** Reasons in the order the stall check tries them. */
enum class StallReason {
    RUNTIME_UNREACHABLE,
    PROVIDER_ERROR,
    COMPLETION_MISSED,
    AWAITING_PERMISSION,
    AWAITING_QUESTION,
    STREAM_DISCONNECTED,
    PROVIDER_RETRYING,
    TOOL_RUNNING,
    NO_OUTPUT,
}

data class StallDiagnosis(
    val reason: StallReason,
    val detail: String?,
    val idleMillis: Long,
) {
    /**
     * The status line of the stalled-session notification (SessionEventHandler type 1): lost contact shows as
     * disconnected, a run waiting on the user as waiting, anything else as a warning with the detail.
     */
    fun runStatus(): RunStatusInfo = when (reason) {
        StallReason.RUNTIME_UNREACHABLE, StallReason.STREAM_DISCONNECTED -> RunStatusInfo(RunStatusKind.DISCONNECTED)
        StallReason.AWAITING_PERMISSION, StallReason.AWAITING_QUESTION -> RunStatusInfo(RunStatusKind.WAITING)
        else -> RunStatusInfo(RunStatusKind.WARNING, detail)
    }
}
