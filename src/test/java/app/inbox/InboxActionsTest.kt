package app.inbox

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.connection.ConnectionRepository
import app.permission.PermissionResponse
import app.prefs.PreferenceStore
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.ProtocolDetectingOpenCodeApi
import com.dalvaro.andcode.core.api.TestServers
import com.dalvaro.andcode.data.connection.ConnectionProfile
import connection.ProfileConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import com.dalvaro.andcode.core.api.OpenCodeSession
import com.dalvaro.andcode.core.api.PermissionRequest
import kotlinx.coroutines.flow.MutableStateFlow
import app.session.RuntimeSessionRef
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable as composableRoute
import androidx.navigation.compose.rememberNavController
import app.chat2.InboxScreenContent
import app.chat2.composable
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/** The inbox's actions (reply, approval answer, stop) run by its view model against the real OpenCode server. */
@RunWith(RobolectricTestRunner::class)
class InboxActionsTest {
    @get:Rule
    val compose = createComposeRule()
    private val profile = ConnectionProfile(id = "server", name = "Server", baseUrl = server.baseUrl)
    private val connection = ProfileConnection(profile, ProtocolDetectingOpenCodeApi(profile))
    private val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()
    private val appended = CopyOnWriteArrayList<String>()
    private val sessions = MutableStateFlow<List<RuntimeSessionRef>>(emptyList())
    private val inbox = InboxViewModel(ConnectionRepository(PreferenceStore(app), connection, emptyList()), appended::add, app.sessionMonitor(), sessions)

    /** Runs the main looper (where the view model's actions resume) until [done] holds. */
    private fun awaitUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out; inbox state ${inbox.uiState.value}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun idle() = inbox.uiState.value.let { it.answeringIds.isEmpty() && it.stoppingIds.isEmpty() && it.sendingIds.isEmpty() }

    @Test
    fun repliesApprovalsAndStopsRunOnTheSessionsRuntime() {
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val events = CopyOnWriteArrayList<OpenCodeEvent>()
        try {
            scope.launch { runCatching { connection.events().collect { events += it } } } // cancelling the call ends the stream with a socket error
            awaitUntil { events.any { it == OpenCodeEvent.ServerConnected } }
            val chat = InboxChat(runBlocking { connection.createSession("inbox", workDir.path) })

            inbox.reply(chat, "alpha beta")
            assertEquals(setOf(chat.sessionId), inbox.uiState.value.sendingIds)
            awaitUntil { idle() && events.any { it is OpenCodeEvent.SessionIdle && it.sessionId == chat.sessionId } }
            assertNull(inbox.uiState.value.failure)
            assertEquals(listOf(chat.sessionId), appended)
            assertEquals("beta alpha", runBlocking { connection.loadMessages(chat.sessionId) }.last().parts.first { it.type == "text" }.text)

            // A reply that runs a command waits on an approval; answering it takes the row out of the list.
            inbox.reply(chat, "run: echo inbox")
            awaitUntil { events.any { it is OpenCodeEvent.PermissionAsked } }
            val request = events.filterIsInstance<OpenCodeEvent.PermissionAsked>().first().request
            inbox.runAction(request.id, ActionKind.APPROVAL, null, PermissionGrantJob(request, PermissionResponse.ONCE, false, inbox, null))
            awaitUntil { idle() && events.any { it is OpenCodeEvent.PermissionReplied && it.requestId == request.id } }
            assertNull(inbox.uiState.value.failure)
            assertTrue(inbox.uiState.value.content.pendingApprovals.isEmpty())
            awaitUntil { events.count { it is OpenCodeEvent.SessionIdle && it.sessionId == chat.sessionId } >= 2 }

            // Stopping a run that waits on an approval ends the turn.
            inbox.reply(chat, "run: echo again")
            awaitUntil { idle() && events.count { it is OpenCodeEvent.PermissionAsked } >= 2 }
            inbox.stop(chat)
            awaitUntil { idle() && events.count { it is OpenCodeEvent.SessionIdle && it.sessionId == chat.sessionId } >= 3 }
            assertNull(inbox.uiState.value.failure)
        } finally {
            scope.cancel()
        }
    }

    @Test
    fun aReplyToARuntimeThatIsGoneFailsForThatSessionUntilConsumed() {
        val chat = InboxChat(runBlocking { connection.createSession("gone", workDir.path) }, runtimeName = "gone")
        inbox.reply(chat, "hello")
        awaitUntil { idle() }
        assertEquals(ActionKind.REPLY, inbox.uiState.value.failure)
        assertEquals(setOf(chat.sessionId), inbox.uiState.value.failedReplyIds)
        assertTrue(appended.isEmpty())
        inbox.consumeFailure()
        assertNull(inbox.uiState.value.failure)
    }

    /** The inbox route, built as AppNavGraphBuilder builds it: a running session shows, a reply reaches its session, a row opens the chat. */
    @Test
    fun inboxRouteShowsARunningSessionAndRepliesAndOpensTheChat() {
        val running = InboxChat(runBlocking { connection.createSession("running one", workDir.path) })
        val finished = InboxChat(runBlocking { connection.createSession("finished one", workDir.path) })
        val inboxState = mutableStateOf<Any?>(InboxUiState(content = PendingEvent(emptyList(), listOf(running), listOf(finished))))
        val currentSession = mutableStateOf<Any?>(null)
        val pendingChat = mutableStateOf<Any?>(null)
        compose.setContent {
            val nav = rememberNavController()
            NavHost(nav, startDestination = "inbox") {
                composable("inbox", content = InboxScreenContent(app, currentSession, app, nav, inbox, inboxState, pendingChat))
                composableRoute("chat") { Text("chat route") }
            }
        }
        compose.onNodeWithText("running one").assertExists()
        compose.onNode(hasSetTextAction()).performTextInput("alpha beta")
        compose.onNodeWithText("Send").performClick()
        awaitUntil { idle() && appended.isNotEmpty() }
        assertEquals(listOf(finished.sessionId), appended)
        awaitUntil { runBlocking { connection.loadMessages(finished.sessionId) }.any { m -> m.parts.any { it.text == "alpha beta" } } }

        compose.onNodeWithText("running one").performClick()
        compose.onNodeWithText("chat route").assertExists()
        // The chat route gets the session as (id, title) and the current session holder the selected runtime.
        assertEquals(running.sessionId to "running one", pendingChat.value)
        assertEquals(app.runtimeRegistry().activeRuntime.value, currentSession.value)
    }

    /** The inbox route over the app's session monitor (as MainNavHost builds it): a sub-session's pending permission shows in Approvals under its top-level session. */
    @Test
    fun inboxRouteShowsAPendingPermissionUnderItsTopLevelSession() {
        val monitor = app.sessionMonitor()
        val root = runBlocking { connection.createSession("needs approval", workDir.path) }
        val child = OpenCodeSession("ses_child", parentId = root.id, title = "subtask")
        val request = PermissionRequest("per_inbox", child.id, "bash", listOf("echo inbox"))
        sessions.value = listOf(RuntimeSessionRef(connection.id, null, root))
        try {
            runBlocking {
                monitor.handle(connection, OpenCodeEvent.SessionCreated(child))
                monitor.handle(connection, OpenCodeEvent.PermissionAsked(request))
            }
            awaitUntil { inbox.uiState.value.content.pendingApprovals.isNotEmpty() }
            val inboxState = mutableStateOf<Any?>(inbox.uiState.value)
            compose.setContent {
                val nav = rememberNavController()
                NavHost(nav, startDestination = "inbox") {
                    composable("inbox", content = InboxScreenContent(app, mutableStateOf<Any?>(null), app, nav, inbox, inboxState, mutableStateOf<Any?>(null)))
                }
            }
            compose.onNodeWithText("Approvals").assertExists()
            compose.onNodeWithText("echo inbox").assertExists()
            // The top-level session heads the approval and is listed under Recent activity; the sub-session has no row.
            compose.onAllNodesWithText("needs approval").assertCountEquals(2)
            compose.onNodeWithText("subtask").assertDoesNotExist()
        } finally {
            monitor.removePermission(request.id)
        }
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val openCode = TestServers.RealOpenCode()
        private val model get() = openCode.model
        private val server get() = openCode.server
        private val workDir get() = openCode.workDir
    }
}
