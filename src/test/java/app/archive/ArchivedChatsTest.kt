/*
 * Checks the archive screen's view model and its navigation route against live servers that a
 * class rule starts. The first test archives a chat through a connection, waits for the view model
 * to list it, deletes it, and then checks the outcome, the refresh callback and the server's
 * archive list. The second test connects another server to the application's runtime registry and
 * renders the archive route in a NavHost. It then taps Restore all and checks that the chat leaves
 * both the screen and the server's archive and is recorded in the settings.
 */
package app.archive

import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import app.chat.WorkspaceContent
import com.dalvaro.andcode.AndCodeApplication
import app.session.ProviderLocation
import com.dalvaro.andcode.core.api.ProtocolDetectingOpenCodeApi
import com.dalvaro.andcode.core.api.TestServers
import com.dalvaro.andcode.data.connection.ConnectionProfile
import connection.ProfileConnection
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The archived-chats screen's view model against a real OpenCode server: listing and deleting a chat. */
@RunWith(RobolectricTestRunner::class)
class ArchivedChatsTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * JUnit applies the class rule before it builds each test instance, so the server getter
     * already has a started server when this field is set.
     */
    private val profile = ConnectionProfile(id = "server", name = "Server", baseUrl = server.baseUrl)
    private val connection = ProfileConnection(profile, ProtocolDetectingOpenCodeApi(profile), ProviderLocation.LOCAL)

    /**
     * Polls the state up to 30 s, idling Robolectric's main looper each round so that posted work
     * runs, then sleeping 20 ms. If the predicate still fails at the deadline, the assertion
     * prints the last state, for example a state whose loading flag is still true.
     */
    private fun SessionViewModel.awaitState(done: (ArchiveUiState) -> Boolean): ArchiveUiState {
        val until = System.currentTimeMillis() + 30_000
        while (!done(readOnlyState.value) && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return readOnlyState.value.also { assertTrue("state: $it", done(it)) }
    }

    @Test
    fun anArchivedChatIsListedAndDeleted() {
        val archived = runBlocking {
            connection.createSession("Old chat", workDir.path).also { connection.archiveSession(it.id) }
        }
        val refreshed = mutableListOf<Any?>()
        // The third lambda records each argument it gets. The test later expects exactly one call,
        // carrying the deleted chat's list.
        val viewModel = SessionViewModel({ listOf(connection) }, { Unit }, { refreshed += it; Unit })

        // single throws if the archived chat is missing or listed more than once once loading
        // ends.
        val chat = viewModel.awaitState { !it.loading }.chats.single { it.session.id == archived.id }
        viewModel.loadItems(HistoryAction.Delete, listOf(chat), DeleteOperation as Function3<*, *, *, *>)
        val state = viewModel.awaitState { it.outcome != null }

        // The expected outcome is the Delete action with the counts 1 and 0 and no further values.
        assertEquals(ArchiveOutcome(HistoryAction.Delete, 1, 0, null, null), state.outcome)
        // Pairing the busy flag with the filtered list lets one assertion check both.
        assertEquals(false to emptyList<ArchivedChat>(), state.busy to state.chats.filter { it.session.id == archived.id })
        assertEquals(listOf(listOf(chat)), refreshed)
        // Confirms the deletion on the server itself, not only in the view model's state.
        assertTrue(runBlocking { connection.listArchivedSessions(null) }.none { it.id == archived.id })
    }

    @Test
    fun theArchiveRouteListsAnArchivedChatAndRestoresIt() {
        // Restoring needs a V2 server (a V1 OpenCode server cannot unarchive): the stand-in.
        val v2 = TestServers.v2StandIn()
        // The finally block closes this second server even when an assertion fails.
        try {
            val v2Profile = ConnectionProfile(id = "v2", name = "V2", baseUrl = v2.baseUrl)
            val v2Connection = ProfileConnection(v2Profile, ProtocolDetectingOpenCodeApi(v2Profile), ProviderLocation.LOCAL)
            val archived = runBlocking {
                v2Connection.createSession("Chat to restore", null).also { v2Connection.archiveSession(it.id) }
            }
            val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()
            // Registering the connection makes it one of the app's runtimes, which the route's
            // view model reads.
            app.runtimeRegistry().connect(v2Connection)
            // The route as AppNavGraphBuilder builds it (WorkspaceContent branch 1): its view model comes from
            // ServiceProvider(app, 9) over the app's runtimes.
            compose.setContent {
                val nav = rememberNavController()
                val context = LocalContext.current
                val content = remember { WorkspaceContent(app, context, mutableStateOf(null), nav, mutableStateOf(null)) }
                NavHost(nav, "archive") { composable("archive") { content(this, it) } }
            }
            // waitUntil re-reads the semantics tree for up to 30 s until the chat's title appears.
            compose.waitUntil(30_000) { compose.onAllNodesWithText("Chat to restore").fetchSemanticsNodes().isNotEmpty() }

            // The buttons' labels are the first commit's ComposableContent bodies (variants 1 and 3).
            compose.onNodeWithText("Delete all").assertIsDisplayed()
            compose.onNodeWithText("Restore all").performClick()
            compose.waitUntil(30_000) { compose.onAllNodesWithText("Chat to restore").fetchSemanticsNodes().isEmpty() }
            assertTrue(runBlocking { v2Connection.listArchivedSessions(null) }.none { it.id == archived.id })
            compose.onNodeWithText("No archived chats").assertIsDisplayed() // ArchiveContentFactory's empty line
            // The restored chat is stamped in the settings (AppCallbacks kind 5, the view model's loader).
            assertTrue(app.settings().updates.value.sessions.containsKey(archived.id))
        } finally {
            v2.close()
        }
    }

    /**
     * The rule starts one server shared by every test in the class. The getters read it on each
     * use rather than copying it at load time.
     */
    companion object {
        @get:ClassRule
        @JvmStatic
        val openCode = TestServers.RealOpenCode()
        private val model get() = openCode.model
        private val server get() = openCode.server
        private val workDir get() = openCode.workDir
    }
}
