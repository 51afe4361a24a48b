package model

/**
 * The schedules and their runs as the scheduled-session service reads and records them; the
 * app keeps them in preferences (app.actionmode.ScheduleStore, built with a Context).
 */
interface ScheduleStore {
    fun getSchedule(id: String): ScheduleSpec?

    fun startRun(schedule: ScheduleSpec, sessionId: String, runtimeId: String): ScheduleRun

    fun updateRunStatus(id: String, status: RunStatus, output: String? = null)
}
