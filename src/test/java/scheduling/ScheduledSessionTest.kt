/*
 * Exercises schedule execution against a real OpenCode server, which a class rule starts once for
 * all tests. The first test has launchSession carry a schedule through to SessionFinished and
 * records the run in an in-memory store. The second checks that loadAppSettings suspends until the
 * runtime manager's state becomes ready. The third checks that SessionEventHandler posts a
 * permission notification, ignores other sessions' idle events and ends by throwing SessionStop
 * with an outcome. The fourth checks that cancel commands remove jobs and stop the service only
 * after the last one.
 */
package scheduling

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import app.session.ProviderLocation
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.PermissionRequest
import com.dalvaro.andcode.core.api.TestServers
import com.dalvaro.andcode.data.connection.ConnectionProfile
import com.dalvaro.andcode.core.api.ProtocolDetectingOpenCodeApi
import com.dalvaro.andcode.feature.schedule.ScheduleExecutionService
import connection.ProfileConnection
import app.runtime.RuntimeReadyEvent
import app.runtime.RuntimeStartingEvent
import app.runtime.RuntimeStoppedEvent
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import kotlinx.coroutines.withTimeout
import model.RunStatus
import model.ScheduleRun
import model.ScheduleSpec
import model.ScheduleStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A schedule's run against the real OpenCode server, as the scheduling service runs it. */
@RunWith(RobolectricTestRunner::class)
class ScheduledSessionTest {
    /**
     * The base URL comes from the class-wide server rule, so every test talks to the same server.
     */
    private val profile = ConnectionProfile(id = "server", name = "Server", baseUrl = server.baseUrl)
    private val connection = ProfileConnection(profile, ProtocolDetectingOpenCodeApi(profile), ProviderLocation.LOCAL)
    /**
     * The service is only created, never started; tests call its functions and onStartCommand
     * directly.
     */
    private val service = Robolectric.buildService(ScheduleExecutionService::class.java).create().get()

    /** Records runs in memory, as the app's schedule store does in preferences. */
    private class Runs : ScheduleStore {
        val runs = mutableListOf<ScheduleRun>()
        override fun getSchedule(id: String): ScheduleSpec? = null
        override fun startRun(schedule: ScheduleSpec, sessionId: String, runtimeId: String) =
            ScheduleRun(schedule.id, sessionId, runtimeId).also { runs += it }
        override fun updateRunStatus(id: String, status: RunStatus, output: String?) {
            runs.replaceAll { if (it.id == id) it.copy(status = status, output = output, finishedAt = 1L) else it }
        }
    }

    @Test
    fun aScheduleRunsItsPromptApprovesItsToolOnceAndEndsWhenTheSessionIsIdle() = runBlocking {
        // alwaysAllow is set so the run approves the bash tool's permission request itself; the
        // assertions expect exactly one completed bash part.
        val schedule = ScheduleSpec(
            id = "nightly", name = "Nightly", prompt = "run: echo scheduled run", runtimeId = connection.id,
            directory = workDir.path, providerId = "echo", modelId = "echo-1", alwaysAllow = true,
        )
        val store = Runs()
        // The 90-second timeout bounds the whole run against the live server.
        val outcome = withTimeout(90_000) { launchSession(service, connection, schedule, store, false, SessionActivityTracker()) }

        assertSame(SessionFinished, outcome)
        val run = store.runs.single()
        assertEquals(RunStatus.SUCCEEDED, run.status)
        val parts = connection.loadMessages(run.sessionId).flatMap { it.parts }
        val tool = parts.single { it.type == "tool" && it.tool == "bash" }
        // The status is read from a JSON state map, so its string form keeps the quotes.
        assertEquals("\"completed\"", tool.state?.get("status")?.toString())
        assertEquals("run scheduled", parts.last { it.type == "text" }.text?.trim())
    }

    @Test
    fun theWaitForTheRuntimeEndsOnceItIsReady() = runBlocking {
        val manager = service.app.runtimeManager
        // While the state is "starting", loadAppSettings must keep waiting; yield lets the async
        // block run up to its suspension point.
        manager.stateFlow.value = RuntimeStartingEvent("1.0", 4096)
        val wait = async { loadAppSettings(service) }
        yield()
        assertTrue(wait.isActive)
        // Switching to ready resumes the wait, which returns that ready event; the state is then
        // set back to stopped.
        manager.stateFlow.value = RuntimeReadyEvent("1.0", 4096)
        assertEquals(RuntimeReadyEvent("1.0", 4096), withTimeout(5_000) { wait.await() })
        manager.stateFlow.value = RuntimeStoppedEvent
    }

    @Test
    fun theWatcherNotifiesWhenItMayNotApproveAndStopsOnItsSessionsEndOnly() = runBlocking {
        // Posting is permitted only once POST_NOTIFICATIONS is granted.
        shadowOf(service.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val schedule = ScheduleSpec(id = "s", name = "Nightly", prompt = "p", runtimeId = connection.id)
        val watcher = SessionEventHandler("ses_1", SessionActivityTracker(), false, service, true, schedule, connection)

        watcher.emit(OpenCodeEvent.PermissionAsked(PermissionRequest("per_1", "ses_1", "bash", listOf("rm a"))))
        val notifications = shadowOf(service.getSystemService(NotificationManager::class.java))
        // The notification id is derived from the permission id, which lets it be looked up here.
        val posted = notifications.getNotification(null, app.permission.NotificationCanceller.permissionId("per_1"))
        assertNotNull(posted)
        // The title joins the schedule name and the profile name.
        assertEquals("Nightly · Server", shadowOf(posted).contentTitle)

        // An idle event for another session returns normally and does not end the watch.
        watcher.emit(OpenCodeEvent.SessionIdle("ses_other"))
        try {
            // An error with no session id ends the watch as SessionFailed carrying the message.
            watcher.emit(OpenCodeEvent.SessionError(null, "boom", null))
            fail("an error without a session ends the watch")
        } catch (stop: SessionStop) {
            assertEquals(SessionFailed("boom", false), stop.outcome)
        }
        try {
            watcher.emit(OpenCodeEvent.SessionIdle("ses_1"))
            fail("its session's idle ends the watch")
        } catch (stop: SessionStop) {
            assertSame(SessionFinished, stop.outcome)
        }
    }

    @Test
    fun cancellingOneRunKeepsTheServiceForTheOtherRunAndStopsItAfterTheLast() {
        val weekly = Job()
        // Two live jobs are keyed by schedule id in the service's store.
        service.store["nightly"] = Job()
        service.store["weekly"] = weekly
        fun cancel(id: String) = service.onStartCommand(
            Intent(service, ScheduleExecutionService::class.java).setAction(ScheduleExecutionService.ACTION_CANCEL)
                .putExtra(ScheduleExecutionService.EXTRA_SCHEDULE_ID, id), 0, 1,
        )

        // Cancelling one job leaves the other active, and the service keeps running.
        cancel("nightly")
        assertTrue(weekly.isActive)
        assertFalse(shadowOf(service).isStoppedBySelf)
        cancel("weekly")
        // Once the last job is cancelled, the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    companion object {
        /**
         * ClassRule starts the server once for the whole class; the getters below read from it.
         */
        @get:ClassRule
        @JvmStatic
        val openCode = TestServers.RealOpenCode()
        private val model get() = openCode.model
        private val server get() = openCode.server
        private val workDir get() = openCode.workDir
    }
}
