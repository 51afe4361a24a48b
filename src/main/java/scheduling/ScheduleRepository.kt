package scheduling

import app.actionmode.ScheduleStore
import model.ScheduleSpec

/**
 * The schedules as the schedule screens change them: each change is written to the store
 * ([registry]) first and then carried to the schedule's alarm ([alarmScheduler]).
 */
class ScheduleRepository(
    val registry: ScheduleStore,
    val alarmScheduler: AlarmScheduler,
) {
    /** Stores [schedule] (a new id is added, a known one replaced) and sets its alarm. */
    fun save(schedule: ScheduleSpec) {
        registry.updateSchedule(schedule)
        alarmScheduler.schedule(registry.getSchedule(schedule.id) ?: schedule)
    }

    /** Removes the schedule and its runs, and cancels its alarm. */
    fun delete(id: String) {
        registry.deleteSchedule(id)
        alarmScheduler.cancel(id)
    }

    fun setEnabled(id: String, enabled: Boolean) {
        registry.setScheduleEnabled(id, enabled)
        registry.getSchedule(id)?.let(alarmScheduler::schedule)
    }
}

/** The same repository as the schedule screens' actions name it. */
typealias ScheduleCoordinator = ScheduleRepository
