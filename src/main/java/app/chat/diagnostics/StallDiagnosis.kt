/*
 * Why a run that has gone quiet seems stuck, as the stall check finds it: the reason, an optional
 * detail (error text, tool name, disconnect reason) and how long the run has been idle.
 */
package app.chat.diagnostics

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
)
