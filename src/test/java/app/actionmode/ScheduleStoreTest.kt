/*
 * Checks ScheduleStore as the scheduling service uses it. Schedules and runs written by one
 * instance must be visible to a new instance on the same context. Old plain preferences move into
 * the store on first open and are then removed. A run keeps only its first final status, and
 * deleting a schedule also drops its runs. Each test first installs the in-memory key store.
 */
package app.actionmode

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.StateFlow
import model.RunStatus
import model.ScheduleRun
import model.ScheduleSpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The schedule store as the scheduling service records schedules and their runs. */
@RunWith(RobolectricTestRunner::class)
class ScheduleStoreTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * One shared schedule with id "nightly". The tests look it up and delete it by that id.
     */
    private val schedule = ScheduleSpec(id = "nightly", name = "Nightly", prompt = "p", runtimeId = "local")

    @Before
    fun keyStore() = FakeAndroidKeyStore.install()

    @Test
    fun schedulesAndRunsAreKeptForTheNextStore() {
        val store = ScheduleStore(context)
        store.updateSchedule(schedule)
        val run = store.startRun(schedule, "ses_1", "local")
        store.updateRunStatus(run.id, RunStatus.SUCCEEDED, "done")

        // A fresh instance on the same context has to read back what the first one wrote.
        val reopened = ScheduleStore(context)
        assertEquals("Nightly", reopened.getSchedule("nightly")?.name)
        // runsFlow is read through a StateFlow cast to get its current value.
        val kept = (reopened.runsFlow as StateFlow<List<ScheduleRun>>).value.single()
        assertEquals(RunStatus.SUCCEEDED to "done", kept.status to kept.output)
    }

    @Test
    fun olderSchedulesMoveIntoTheSecureStore() {
        // Writes the old preferences file directly, as an older install would have left it.
        val legacy = context.getSharedPreferences("andcode_schedules", Context.MODE_PRIVATE)
        val raw = """[{"id":"old","name":"Old","prompt":"p","runtimeId":"local"}]"""
        legacy.edit().putString("schedules", raw).putString("runs", "[]").commit()

        // Opening a store moves the old schedules in and removes both old keys.
        assertEquals("Old", ScheduleStore(context).getSchedule("old")?.name)
        assertNull(legacy.getString("schedules", null))
        assertNull(legacy.getString("runs", null))
        // A second instance still finds the schedule after the old keys are gone, so it now lives
        // in the new store.
        assertEquals("Old", ScheduleStore(context).getSchedule("old")?.name)
    }

    @Test
    fun aRunTakesOnlyItsFirstFinalStatusAndGoesWithItsSchedule() {
        val store = ScheduleStore(context)
        store.updateSchedule(schedule)
        val run = store.startRun(schedule, "ses_1", "local")
        val runs = store.runsFlow as StateFlow<List<ScheduleRun>>

        // RUNNING is not final: the status changes and finishedAt stays null.
        store.updateRunStatus(run.id, RunStatus.RUNNING, "still going")
        assertEquals(null to RunStatus.RUNNING, runs.value.single().let { it.finishedAt to it.status })
        store.updateRunStatus(run.id, RunStatus.FAILED, "timed out")
        // Comes after FAILED and is ignored, so the run keeps FAILED and "timed out".
        store.updateRunStatus(run.id, RunStatus.SUCCEEDED, "done")
        assertEquals(RunStatus.FAILED to "timed out", runs.value.single().let { it.status to it.output })

        // Deleting the schedule also removes its runs from runsFlow.
        store.deleteSchedule("nightly")
        assertNull(store.getSchedule("nightly"))
        assertEquals(emptyList<ScheduleRun>(), runs.value)
    }
}
