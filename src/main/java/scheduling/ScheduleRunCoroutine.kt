/*
 * Suspending entry point that passes the session id, interval and repeat flag unchanged to
 * ScheduleExecutionService.runRepeating.
 */
package scheduling

import com.dalvaro.andcode.feature.schedule.ScheduleExecutionService

internal suspend fun runRepeating(
    service: ScheduleExecutionService,
    sessionId: String,
    intervalMillis: Int,
    repeat: Boolean
) {
    ScheduleExecutionService.runRepeating(service, sessionId, intervalMillis, repeat)
}
