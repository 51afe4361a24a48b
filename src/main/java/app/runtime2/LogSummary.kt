/*
 * The local runtime process's exit history as diagnostics report it: how often it was restarted,
 * and the exit code and time of its last exit (null when it has not exited).
 */
package app.runtime2

data class LogSummary(
    val restartCount: Int,
    val lastExitCode: Int?,
    val lastExitAtMillis: Long?,
)
