/*
 * Suspending wrapper that passes a session, schedule store and activity tracker straight to
 * ScheduleExecutionService.launchSchedule and returns its result.
 */
package scheduling

import com.dalvaro.andcode.feature.schedule.ScheduleExecutionService
import model.ScheduleStore
import app.session.ActiveChatSession
internal suspend fun startSchedule(
    service: ScheduleExecutionService,
    session: ActiveChatSession,
    store: ScheduleStore,
    settings: SessionActivityTracker
): Any? {
    return ScheduleExecutionService.launchSchedule(service, session, store, settings)
}
