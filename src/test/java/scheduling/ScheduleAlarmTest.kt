/*
 * Checks, under Robolectric, that saving a schedule through the app's repository stores it and
 * sets one alarm. That alarm's pending intent must target ScheduleExecutionService with the
 * schedule id, and disabling, re-enabling and deleting the schedule must cancel and restore the
 * alarm. A second test fixes AlarmScheduler's clock and checks the same-day, next-day and
 * listed-weekday cases, plus a schedule with no time of day. A third builds the schedules list,
 * editor and detail routes in a NavHost and drives them with Compose test actions: it creates a
 * schedule in the editor, opens its detail and starts it by hand.
 */
package scheduling

import android.app.AlarmManager
import androidx.test.core.app.ApplicationProvider
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.feature.schedule.ScheduleExecutionService
import java.time.ZoneId
import java.time.ZonedDateTime
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.rememberCoroutineScope
import app.chat2.DetailRouteContent
import app.chat2.ScheduleScreen
import app.chat2.ScheduleEditRouteContent
import app.chat2.composable
import app.navigation.ArgumentSetup
import app.navigation.navArgumentOf
import kotlinx.coroutines.flow.StateFlow
import model.ScheduleRun
import app.settings.ProviderAuthViewModel2
import org.koin.core.context.GlobalContext
import model.ScheduleSpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScheduleAlarmTest {
    @get:Rule
    val compose = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()
    /**
     * A getter, so each access reads the shadow AlarmManager again and every assertion sees the
     * alarms set at that moment.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
    private val spec = ScheduleSpec(id = "nightly", name = "Nightly", prompt = "run the tests", runtimeId = "local", timeOfDay = "02:30")

    @Test
    fun savedScheduleIsStoredAndItsAlarmStartsItsRun() {
        app.scheduleRepository.save(spec)

        assertEquals("run the tests", app.scheduleStore.getSchedule("nightly")?.prompt)
        val alarm = alarms.single()
        // The trigger time must equal what the app's scheduler computes for the same spec; the
        // `!!` holds because the spec has a time of day.
        assertEquals(app.alarmScheduler().nextFireAt(spec)!!.toEpochMilli(), alarm.triggerAtMs)
        // The shadow of the alarm's PendingIntent exposes the intent that firing it would send.
        val intent = shadowOf(alarm.operation).savedIntent
        assertEquals(ScheduleExecutionService::class.java.name, intent.component?.className)
        assertEquals("nightly", intent.getStringExtra(ScheduleExecutionService.EXTRA_SCHEDULE_ID))

        // Switched off, its alarm is cancelled; on again, set again; deleted, gone with the schedule.
        app.scheduleRepository.setEnabled("nightly", false)
        // Disabling cancels the alarm but keeps the schedule; re-enabling sets exactly one alarm
        // again.
        assertTrue(alarms.isEmpty())
        app.scheduleRepository.setEnabled("nightly", true)
        assertEquals(1, alarms.size)
        app.scheduleRepository.delete("nightly")
        assertTrue(alarms.isEmpty())
        assertNull(app.scheduleStore.getSchedule("nightly"))
    }

    @Test
    fun nextStartIsTheFirstListedDayAtItsTime() {
        // Both the clock and the expected instants are built in the same default zone, so the
        // comparisons hold whatever zone the test machine uses.
        val zone = ZoneId.systemDefault()
        // Wednesday 16 December 2026, 10:00.
        val scheduler = AlarmScheduler(app, app.scheduleStore) { ZonedDateTime.of(2026, 12, 16, 10, 0, 0, 0, zone).toInstant() }

        // 11:00 is still ahead of the 10:00 clock, so the next start is later the same day.
        assertEquals(ZonedDateTime.of(2026, 12, 16, 11, 0, 0, 0, zone).toInstant(), scheduler.nextFireAt(spec.copy(timeOfDay = "11:00")))
        // 09:00 has already passed on the 16th, so the next start moves to Thursday the 17th.
        assertEquals(ZonedDateTime.of(2026, 12, 17, 9, 0, 0, 0, zone).toInstant(), scheduler.nextFireAt(spec.copy(timeOfDay = "09:00")))
        // Day 1 is taken as Monday, as in java.time numbering, so from Wednesday the 16th the next
        // listed day is Monday the 21st.
        assertEquals(
            ZonedDateTime.of(2026, 12, 21, 9, 0, 0, 0, zone).toInstant(),
            scheduler.nextFireAt(spec.copy(timeOfDay = "09:00", daysOfWeek = setOf(1))),
        )
        // Without a time of day a schedule only runs when started by hand: no alarm.
        assertNull(scheduler.schedule(spec.copy(timeOfDay = null)))
        // A null result from schedule() must also mean no alarm was registered.
        assertTrue(alarms.isEmpty())
    }

    /**
     * The schedules list opens the editor, which saves a new schedule; its row opens the detail route, which shows its
     * runs and starts it now. The routes are built as AppNavGraphBuilder builds them.
     */
    @Suppress("UNCHECKED_CAST")
    @Test
    fun schedulesListEditorAndDetailRoutes() {
        // The cast lets the test read the store's current list synchronously through value.
        val schedulesFlow = app.scheduleStore.schedulesFlow as StateFlow<List<ScheduleSpec>>
        // The routes read the schedules, runs, running ids and session from these states, which
        // the test sets directly; schedules starts from the store's current list.
        val schedules = mutableStateOf<Any?>(schedulesFlow.value)
        val runs = mutableStateOf<Any?>(emptyList<ScheduleRun>())
        val running = mutableStateOf<Any?>(emptyList<String>())
        val session = mutableStateOf<Any?>(null)
        lateinit var nav: NavHostController
        compose.setContent {
            nav = rememberNavController()
            val drawer = rememberDrawerState(DrawerValue.Closed)
            val scope = rememberCoroutineScope()
            NavHost(nav, startDestination = "schedules") {
                composable("schedules", content = ScheduleScreen(app, null, scope, drawer, nav, app.scheduleRepository, app, schedules, runs, running))
                composable(
                    "schedule-detail/{scheduleId}", listOf(navArgumentOf(ArgumentSetup(15))),
                    DetailRouteContent(nav, mutableStateOf<Any?>(null), app.scheduleRepository, app, session, app, schedules, runs, mutableStateOf<Any?>(null)),
                )
                composable(
                    "schedule-edit?scheduleId={scheduleId}", listOf(navArgumentOf(ArgumentSetup(16))),
                    ScheduleEditRouteContent(GlobalContext.get().get<ProviderAuthViewModel2>(), app.scheduleRepository, nav, schedules, running, mutableStateOf<Any?>("/work"), mutableStateOf<Any?>(null), session),
                )
            }
        }
        // "New schedule" navigates to the edit route, whose fields are found by the label text
        // they show.
        compose.onNodeWithText("New schedule").performClick()
        compose.onNode(hasSetTextAction() and hasText("Name")).performTextInput("Nightly")
        compose.onNode(hasSetTextAction() and hasText("Prompt")).performTextInput("run the tests")
        // Picking "Codex" yields the runtime id "codex-local" checked below; performScrollTo
        // brings each control into view before it is clicked.
        compose.onNodeWithText("Codex").performScrollTo().performClick()
        compose.onNodeWithText("Save schedule").performScrollTo().performClick()
        // Waits for the save to reach the store before the flow is read.
        compose.waitForIdle()
        val saved = schedulesFlow.value.single()
        // The directory "/work" comes from the state handed to the editor route, not from any
        // typed input.
        assertEquals(listOf("Nightly", "run the tests", "codex-local", "/work"), listOf(saved.name, saved.prompt, saved.runtimeId, saved.directory))

        // The schedules state is not tied to the flow, so the saved list is pushed into it for the
        // row to appear.
        schedules.value = schedulesFlow.value
        // The runs state holds the saved schedule's started run and one run under a different
        // schedule id.
        runs.value = listOf(app.scheduleStore.startRun(saved, "ses_1", "local"), ScheduleRun("other", "ses_2", "local"))
        // useUnmergedTree finds the name text even though it sits inside a merged clickable row.
        compose.onNodeWithText("Nightly", useUnmergedTree = true).performClick()
        compose.onNodeWithText("RUNNING", substring = true).assertExists()
        compose.onNodeWithText("Run now").performClick()
        // Drains every started-service intent and keeps the last one aimed at
        // ScheduleExecutionService; last throws if there is none.
        val started = generateSequence { shadowOf(app).nextStartedService }.last { it.component?.className == ScheduleExecutionService::class.java.name }
        assertEquals(saved.id, started.getStringExtra(ScheduleExecutionService.EXTRA_SCHEDULE_ID))
    }
}
