/*
 * Where a run stands while the agent gets going, as the status line shows it (getStatusText picks
 * the string by the kind's order); a warning carries its own text.
 */
package app.status

enum class RunStatusKind { QUEUED, PREPARING, POLLING, BUILDING, LAUNCHING, WAITING, STARTING, WARNING, DISCONNECTED }

data class RunStatusInfo(
    val kind: RunStatusKind,
    val warning: String? = null,
)
