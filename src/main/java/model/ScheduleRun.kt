package model

import kotlinx.serialization.Serializable

import java.util.UUID

/** One run of schedule [scheduleId], in session [sessionId] of runtime [runtimeId]. */
@Serializable
data class ScheduleRun(
    val scheduleId: String,
    val sessionId: String,
    val runtimeId: String,
    val id: String = UUID.randomUUID().toString(),
    val startedAt: Long = System.currentTimeMillis(),
    val finishedAt: Long? = null,
    val status: RunStatus = RunStatus.RUNNING,
    val output: String? = null,
) {
    /** A run is active until a final status is recorded. */
    val isActive: Boolean get() = finishedAt == null
}

enum class RunStatus { PENDING, RUNNING, SUCCEEDED, FAILED, CANCELLED }
