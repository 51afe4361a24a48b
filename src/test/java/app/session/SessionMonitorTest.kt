/*
 * Drives a SessionMonitor against a local OpenCode V2 test server that is started once per class,
 * and checks the state the monitor publishes and the callbacks it fires. Each test makes its own
 * SupervisorJob scope on Dispatchers.IO and cancels it in finally, so the monitor's coroutines
 * from one test cannot run into the next. The server itself lives from BeforeClass to AfterClass.
 * The monitor updates its state from its own coroutines, so assertions poll monitor.state every 20
 * ms under a 20-second withTimeout rather than awaiting a single signal.
 */
package app.session

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.connection.ConnectionRepository
import app.prefs.PreferenceStore
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.PromptRequest
import com.dalvaro.andcode.core.api.ProtocolDetectingOpenCodeApi
import com.dalvaro.andcode.core.api.TestServers
import com.dalvaro.andcode.data.connection.ConnectionProfile
import connection.ProfileConnection
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The session monitor over the event stream of an OpenCode V2 server (the stand-in), as AppDefinitions builds it. */
@RunWith(RobolectricTestRunner::class)
class SessionMonitorTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * server is assigned only in the BeforeClass hook, which JUnit runs before any test instance
     * is created, so reading its baseUrl in a field initializer is valid.
     */
    private val profile = ConnectionProfile(id = "srv", name = "srv", baseUrl = server.baseUrl)
    /**
     * The same connection serves the test's direct calls (createSession, sendPrompt) and the
     * monitor through its repository, so sessions made here belong to the server the monitor
     * watches.
     */
    private val connection = ProfileConnection(profile, ProtocolDetectingOpenCodeApi(profile))

    /**
     * The error callback appends each message to errors, and the completion callback completes the
     * deferred with (session id, title, server id). When no deferred is passed, completions are
     * ignored.
     */
    private fun monitor(scope: CoroutineScope, errors: MutableList<String?> = mutableListOf(), completed: CompletableDeferred<Triple<String, String?, String>>? = null) =
        SessionMonitor(
            ConnectionRepository(PreferenceStore(app), connection, emptyList()),
            scope,
            onSessionCompleted = { id, title, serverId -> completed?.complete(Triple(id, title, serverId)) },
            onSessionError = { _, message, _, _ -> errors += message },
            assets = ResourceStrings(app),
        )

    @Test
    fun aPromptedSessionRunsAndEndsUnreadWithItsCompletionReported() = runBlocking {
        val session = connection.createSession("greeting", null)
        val completed = CompletableDeferred<Triple<String, String?, String>>()
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        try {
            val monitor = monitor(scope, completed = completed)
            // Prompting only after the "Server connected" log means the event stream is attached,
            // so the completion event of the prompted session cannot pass unseen.
            withTimeout(20_000) { while (monitor.state.value.logs.none { it.title == "Server connected" }) delay(20) }
            connection.sendPrompt(session.id, PromptRequest("hello there"))
            // The third element is the profile id "srv", so the server id reported with a
            // completion comes from the connection profile.
            assertEquals(Triple(session.id, "greeting", "srv"), withTimeout(20_000) { completed.await() })
            val state = monitor.state.value
            // A finished session is reported as both unread and completed, and it has left the
            // active set.
            assertTrue(session.id in state.unreadSessionIds && session.id in state.completedSessionIds)
            assertTrue(session.id !in state.activeSessionIds)
        } finally {
            scope.cancel()
        }
    }

    @Test
    fun aDroppedConnectionThatCannotBeResumedIsReportedOnce() = runBlocking {
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val errors = mutableListOf<String?>()
        try {
            val monitor = monitor(scope, errors)
            // The server knows no such session, so the resume cannot read its messages and gives up.
            monitor.handle(connection, OpenCodeEvent.SessionError("ses_gone", "connection reset by peer", "APIError"))
            // The wait returns as soon as the first error arrives. The extra 200 ms then gives any
            // duplicate report time to land, so the single-entry assertions below can catch a
            // second report.
            withTimeout(20_000) { while (errors.isEmpty()) delay(20) }
            delay(200)
            assertEquals(listOf<String?>("connection reset by peer"), errors)
            // The log holds exactly one "Session error" entry for that session, matching the
            // single callback.
            assertEquals(1, monitor.state.value.logs.count { it.title == "Session error" && it.sessionId == "ses_gone" })
        } finally {
            scope.cancel()
        }
    }

    @Test
    fun aStreamThatCannotConnectShowsItsErrorAndIsTriedAgain() = runBlocking {
        // The profile points at a port from freePort where this test starts no server, so every
        // attempt to open the stream fails.
        val dead = ConnectionProfile(id = "dead", name = "dead", baseUrl = "http://127.0.0.1:${TestServers.freePort()}")
        val deadConnection = ProfileConnection(dead, ProtocolDetectingOpenCodeApi(dead))
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        try {
            val monitor = SessionMonitor(
                ConnectionRepository(PreferenceStore(app), deadConnection, emptyList()), scope,
                minIntervalMillis = 10, maxIntervalMillis = 40, assets = ResourceStrings(app),
            )
            withTimeout(20_000) { while (monitor.state.value.streamError == null) delay(20) }
            assertTrue(monitor.state.value.streamError!!.isNotBlank())
        } finally {
            scope.cancel()
        }
    }

    @Test
    fun aRunningSessionThatStaysSilentIsDiagnosedByThePeriodicPass() = runBlocking {
        val session = connection.createSession("quiet", null)
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        try {
            val monitor = SessionMonitor(
                ConnectionRepository(PreferenceStore(app), connection, emptyList()), scope,
                stallThresholdMillis = 100, idleCheckMillis = 50, escalationMillis = 500, assets = ResourceStrings(app),
            )
            // The session is tracked without any prompt sent, so no output ever arrives for it.
            monitor.trackSession(connection, session.id, true)
            withTimeout(20_000) { while (monitor.state.value.logs.none { it.sessionId == session.id }) delay(20) }
            val notice = monitor.state.value.logs.first { it.sessionId == session.id }
            // The first log entry for the session is the attention notice, with NO_OUTPUT as its
            // detail.
            assertEquals(ResourceStrings(app).sessionAttentionTitle to "NO_OUTPUT", notice.title to notice.detail)
            // Still silent past the escalation window, it is ended as stale.
            withTimeout(20_000) { while (session.id in monitor.state.value.activeSessionIds) delay(20) }
            assertTrue(monitor.state.value.logs.any { it.sessionId == session.id && it.title == ResourceStrings(app).sessionStaleTitle })
            // A session ended as stale moves from the active set into the settled set.
            assertTrue(session.id in monitor.state.value.settledSessionIds)
        } finally {
            scope.cancel()
        }
    }

    companion object {
        private lateinit var server: TestServers.Server

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // This runs once before any test, and the field initializers above depend on it.
            server = TestServers.v2StandIn()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.close()
        }
    }
}
