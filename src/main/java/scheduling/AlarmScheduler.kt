package scheduling

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import app.actionmode.ScheduleStore
import com.dalvaro.andcode.feature.schedule.ScheduleExecutionService
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlinx.coroutines.flow.StateFlow
import model.ScheduleSpec

/**
 * Keeps one alarm per enabled schedule that has a time of day, set for its next start; the alarm
 * starts [ScheduleExecutionService] with the schedule's id. The request code of a schedule's alarm
 * is its id's hash code. Exact alarms are used where the system allows them.
 */
class AlarmScheduler(
    val context: Context,
    private val store: ScheduleStore,
    private val now: () -> Instant = Instant::now,
) {
    val alarmManager: AlarmManager = context.getSystemService(AlarmManager::class.java)!!

    /** The ids whose alarm is set, with the time it goes off. */
    private val armed = linkedMapOf<String, Instant>()

    private val schedules: List<ScheduleSpec>
        @Suppress("UNCHECKED_CAST")
        get() = (store.schedulesFlow as StateFlow<List<ScheduleSpec>>).value

    /** The intent of schedule [scheduleId]'s alarm; the system hands back the same one for the same id and code. */
    fun buildPendingIntent(scheduleId: String, requestCode: Int, flags: Int, immutable: Boolean): PendingIntent? =
        PendingIntent.getService(
            context,
            requestCode,
            ScheduleExecutionService.runIntent(context, scheduleId),
            flags or (if (immutable) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_MUTABLE),
        )

    /** The next start of [schedule] after now, or null when it has no time of day or no valid day. */
    fun nextFireAt(schedule: ScheduleSpec): Instant? {
        val time = schedule.timeOfDay?.let { runCatching { LocalTime.parse(it) }.getOrNull() } ?: return null
        val from = ZonedDateTime.ofInstant(now(), ZoneId.systemDefault())
        // Today at that time if it is still ahead, else the following days, up to a week on.
        for (day in 0..7) {
            val candidate = from.toLocalDate().plusDays(day.toLong()).atTime(time).atZone(from.zone)
            if (!candidate.isAfter(from)) continue
            if (schedule.daysOfWeek.isEmpty() || candidate.dayOfWeek.value in schedule.daysOfWeek) return candidate.toInstant()
        }
        return null
    }

    fun exactAlarmsAllowed(): Boolean = Build.VERSION.SDK_INT < 31 || alarmManager.canScheduleExactAlarms()

    /** Sets the alarm of [schedule] for its next start, or cancels it when the schedule is off or has none; returns that start. */
    fun schedule(schedule: ScheduleSpec): Instant? {
        val at = if (schedule.isEnabled) nextFireAt(schedule) else null
        if (at == null) {
            cancel(schedule.id)
            return null
        }
        val intent = requireNotNull(buildPendingIntent(schedule.id, schedule.id.hashCode(), PendingIntent.FLAG_UPDATE_CURRENT, true))
        if (exactAlarmsAllowed()) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at.toEpochMilli(), intent)
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at.toEpochMilli(), intent)
        }
        synchronized(armed) { armed[schedule.id] = at }
        return at
    }

    /** Cancels the alarm of schedule [scheduleId], if one is set. */
    fun cancel(scheduleId: String) {
        buildPendingIntent(scheduleId, scheduleId.hashCode(), PendingIntent.FLAG_NO_CREATE, true)?.let(alarmManager::cancel)
        onAlarmCancelled(scheduleId)
    }

    fun onAlarmCancelled(scheduleId: String) {
        synchronized(armed) { armed.remove(scheduleId) }
    }

    /** Brings the alarms in line with the store: alarms of schedules gone or off are cancelled, missing ones set. */
    fun syncAlarms() {
        val current = schedules
        val ids = current.map { it.id }.toSet()
        synchronized(armed) { armed.keys.filter { it !in ids } }.forEach(::cancel)
        current.filter { !it.isEnabled || synchronized(armed) { it.id !in armed } }.forEach { schedule(it) }
    }

    /** Sets every schedule's alarm again (e.g. once exact alarms are allowed). */
    fun rescheduleAll() {
        schedules.forEach { schedule(it) }
    }
}
