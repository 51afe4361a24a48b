package scheduling

import android.Manifest
import android.app.NotificationManager
import app.session.ProviderLocation
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.PermissionRequest
import com.dalvaro.andcode.core.api.TestServers
import com.dalvaro.andcode.data.connection.ConnectionProfile
import com.dalvaro.andcode.core.api.ProtocolDetectingOpenCodeApi
import com.dalvaro.andcode.feature.schedule.ScheduleExecutionService
import connection.ProfileConnection
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import model.RunStatus
import model.ScheduleRun
import model.ScheduleSpec
import model.ScheduleStore
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** A schedule's run against the real OpenCode server, as the scheduling service runs it. */
@RunWith(RobolectricTestRunner::class)
class ScheduledSessionTest {
    private val profile = ConnectionProfile(id = "server", name = "Server", baseUrl = server.baseUrl)
    private val connection = ProfileConnection(profile, ProtocolDetectingOpenCodeApi(profile), ProviderLocation.LOCAL)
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
        val schedule = ScheduleSpec(
            id = "nightly", name = "Nightly", prompt = "run: echo scheduled run", runtimeId = connection.id,
            directory = workDir.path, providerId = "echo", modelId = "echo-1", alwaysAllow = true,
        )
        val store = Runs()
        val outcome = withTimeout(90_000) { launchSession(service, connection, schedule, store, false, SessionActivityTracker()) }

        assertSame(SessionFinished, outcome)
        val run = store.runs.single()
        assertEquals(RunStatus.SUCCEEDED, run.status)
        val parts = connection.loadMessages(run.sessionId).flatMap { it.parts }
        val tool = parts.single { it.type == "tool" && it.tool == "bash" }
        assertEquals("\"completed\"", tool.state?.get("status")?.toString())
        assertEquals("run scheduled", parts.last { it.type == "text" }.text?.trim())
    }

    @Test
    fun theWatcherNotifiesWhenItMayNotApproveAndStopsOnItsSessionsEndOnly() = runBlocking {
        shadowOf(service.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val schedule = ScheduleSpec(id = "s", name = "Nightly", prompt = "p", runtimeId = connection.id)
        val watcher = SessionEventHandler("ses_1", SessionActivityTracker(), false, service, true, schedule, connection)

        watcher.emit(OpenCodeEvent.PermissionAsked(PermissionRequest("per_1", "ses_1", "bash", listOf("rm a"))))
        val notifications = shadowOf(service.getSystemService(NotificationManager::class.java))
        val posted = notifications.getNotification(null, app.permission.NotificationCanceller.permissionId("per_1"))
        assertNotNull(posted)
        assertEquals("Nightly · Server", shadowOf(posted).contentTitle)

        watcher.emit(OpenCodeEvent.SessionIdle("ses_other"))
        try {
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

    companion object {
        private lateinit var model: TestServers.Server
        private lateinit var server: TestServers.Server
        private lateinit var home: File
        private lateinit var workDir: File

        @BeforeClass
        @JvmStatic
        fun startServers() {
            home = TestServers.tempDir("opencode-home")
            workDir = File(home, "work").apply { mkdirs() }
            model = TestServers.modelStandIn()
            server = TestServers.openCode(home, workDir, model.baseUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            server.close()
            model.close()
            home.deleteRecursively()
        }
    }
}
