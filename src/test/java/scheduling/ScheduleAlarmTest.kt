package scheduling

import android.app.AlarmManager
import androidx.test.core.app.ApplicationProvider
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.feature.schedule.ScheduleExecutionService
import java.time.ZoneId
import java.time.ZonedDateTime
import model.ScheduleSpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScheduleAlarmTest {
    private val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
    private val spec = ScheduleSpec(id = "nightly", name = "Nightly", prompt = "run the tests", runtimeId = "local", timeOfDay = "02:30")

    @Test
    fun savedScheduleIsStoredAndItsAlarmStartsItsRun() {
        app.scheduleRepository.save(spec)

        assertEquals("run the tests", app.scheduleStore.getSchedule("nightly")?.prompt)
        val alarm = alarms.single()
        assertEquals(app.alarmScheduler().nextFireAt(spec)!!.toEpochMilli(), alarm.triggerAtMs)
        val intent = shadowOf(alarm.operation).savedIntent
        assertEquals(ScheduleExecutionService::class.java.name, intent.component?.className)
        assertEquals("nightly", intent.getStringExtra(ScheduleExecutionService.EXTRA_SCHEDULE_ID))

        // Switched off, its alarm is cancelled; on again, set again; deleted, gone with the schedule.
        app.scheduleRepository.setEnabled("nightly", false)
        assertTrue(alarms.isEmpty())
        app.scheduleRepository.setEnabled("nightly", true)
        assertEquals(1, alarms.size)
        app.scheduleRepository.delete("nightly")
        assertTrue(alarms.isEmpty())
        assertNull(app.scheduleStore.getSchedule("nightly"))
    }

    @Test
    fun nextStartIsTheFirstListedDayAtItsTime() {
        val zone = ZoneId.systemDefault()
        // Wednesday 16 December 2026, 10:00.
        val scheduler = AlarmScheduler(app, app.scheduleStore) { ZonedDateTime.of(2026, 12, 16, 10, 0, 0, 0, zone).toInstant() }

        assertEquals(ZonedDateTime.of(2026, 12, 16, 11, 0, 0, 0, zone).toInstant(), scheduler.nextFireAt(spec.copy(timeOfDay = "11:00")))
        assertEquals(ZonedDateTime.of(2026, 12, 17, 9, 0, 0, 0, zone).toInstant(), scheduler.nextFireAt(spec.copy(timeOfDay = "09:00")))
        assertEquals(
            ZonedDateTime.of(2026, 12, 21, 9, 0, 0, 0, zone).toInstant(),
            scheduler.nextFireAt(spec.copy(timeOfDay = "09:00", daysOfWeek = setOf(1))),
        )
        // Without a time of day a schedule only runs when started by hand: no alarm.
        assertNull(scheduler.schedule(spec.copy(timeOfDay = null)))
        assertTrue(alarms.isEmpty())
    }
}
