/*
 * Suspending wrapper that passes a session, its schedule spec, the store, the enabled flag and the
 * activity tracker unchanged to ScheduleExecutionService.launchSession, and returns whatever that
 * gives back.
 */
package scheduling

import com.dalvaro.andcode.feature.schedule.ScheduleExecutionService
import model.ScheduleSpec
import model.ScheduleStore
import app.session.ActiveChatSession
internal suspend fun launchSession(
    service: ScheduleExecutionService,
    session: ActiveChatSession,
    schedule: ScheduleSpec,
    store: ScheduleStore,
    enabled: Boolean,
    settings: SessionActivityTracker
): Any? {
    return ScheduleExecutionService.launchSession(service, session, schedule, store, enabled, settings)
}
