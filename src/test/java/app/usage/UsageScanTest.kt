/*
 * Runs the usage scan, the message search and the usage route against a local OpenCode V2 test
 * server started once for the class. chats creates two sessions on that server through a
 * ProfileConnection, prompts one of them and waits until its reply reports token counts. Each test
 * builds its component over those refs: UsageViewModel with a SessionUsageLoader, SessionSearch
 * with a MessageCache, or the usage route inside a NavHost. The view model and the route work
 * asynchronously, so the tests poll, idle the main looper or call waitUntil, with deadlines of up
 * to 20 seconds.
 */
package app.usage

import android.os.Looper
import androidx.compose.material3.Text
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import app.agent.Agent
import app.session.MessageCache
import app.session.MessageSearchProgress
import app.session.RuntimeSessionRef
import app.session.SessionSearch
import app.session.SessionUsageLoader
import app.workspace.ScreenLambda
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.core.api.OpenCodeSession
import com.dalvaro.andcode.core.api.PromptRequest
import com.dalvaro.andcode.core.api.ProtocolDetectingOpenCodeApi
import com.dalvaro.andcode.core.api.TestServers
import com.dalvaro.andcode.data.connection.ConnectionProfile
import connection.ProfileConnection
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import com.dalvaro.andcode.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The usage scan and the message search over the chats of an OpenCode V2 server (the stand-in). */
@RunWith(RobolectricTestRunner::class)
class UsageScanTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * Built with each test instance, after startServer has run, so server.baseUrl is already set.
     * Reading it earlier would throw, because server is lateinit.
     */
    private val profile = ConnectionProfile(id = "srv", name = "srv", baseUrl = server.baseUrl)
    /**
     * This one connection instance is handed to every loader and cache in the class.
     */
    private val connection = ProfileConnection(profile, ProtocolDetectingOpenCodeApi(profile))

    /** A chat with one answered prompt ("hello there": 2 words in, 2 out) and one never prompted. */
    private fun chats(): List<RuntimeSessionRef> = runBlocking {
        // Each call creates fresh sessions on the shared server, so sessions from earlier tests
        // remain there. The tests only use the refs returned here.
        val answered = connection.createSession("greeting", null)
        connection.sendPrompt(answered.id, PromptRequest("hello there"))
        // The reply arrives asynchronously. Polling every 20 ms for a message with tokens keeps
        // the usage totals fixed, and a reply slower than 20 seconds fails with a timeout.
        withTimeout(20_000) {
            while (connection.fetchMessages(answered.id).none { it.info.tokens != null }) delay(20)
        }
        val silent = connection.createSession("empty", null)
        // Both refs name runtime "srv" and Agent.OPEN_CODE.
        listOf(answered, silent).map { RuntimeSessionRef("srv", Agent.OPEN_CODE, it) }
    }

    @Test
    fun theUsageScreenScansEveryChatAndReportsItsTokens() {
        val refs = chats()
        // The session source returns every ref twice.
        val model = UsageViewModel(SessionUsageLoader({ listOf(connection) }), { refs + refs })
        val deadline = System.currentTimeMillis() + 20_000
        // Duplicated refs are scanned once; the report follows the last step of the scan.
        while (model.state.value.let { it.read < 2 || it.report?.totals?.input != 2L }) {
            assertTrue("scan did not finish: ${model.state.value}", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // total is 2 and not 4, which shows the duplicates were merged.
        assertEquals(2, model.state.value.total)
        assertEquals(2L, model.state.value.report!!.totals.output)
    }

    @Test
    fun theMessageSearchFindsTitlesAndTextsAndRanksTitleMatchesFirst() = runBlocking {
        // A third ref carries only a title containing "hello".
        val refs = chats() + RuntimeSessionRef("srv", Agent.OPEN_CODE, OpenCodeSession("ses_x", title = "hello titles"))
        // channelFlow passes on every progress step SessionSearch sends, and toList waits until
        // run returns.
        val progress = channelFlow<MessageSearchProgress> { SessionSearch(" HELLO ", refs, MessageCache { listOf(connection) }).run(this) }.toList()

        // The first step reports that nothing has been searched yet.
        assertEquals(0, progress.first().searched)
        val last = progress.last()
        // The surrounding spaces and the capitals in the query do not stop matches: all three
        // chats are searched and two of them hit.
        assertEquals(3 to 3, last.searched to last.total)
        // The title hit ranks above "greeting", which only matches in its message text.
        assertEquals(listOf("hello titles", "greeting"), last.hits.map { it.ref.session.title })
        // The snippet is the matching message's text, with the match starting at index 0.
        assertEquals("hello there" to 0, last.hits[1].snippet to last.hits[1].snippetMatchStart)
    }

    @Test
    fun theUsageRouteShowsTheTotalsOfTheAppsChatsAndOpensOne() {
        val refs = chats()
        val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()
        // Registering the connection and setting the session entries give the route the same two
        // chats the other tests use.
        app.runtimeRegistry().connect(connection)
        app.sessionManager.sessionEntriesState.value = refs
        // Receives what the route hands on when a chat is opened.
        val pending = mutableStateOf<Any?>(null)
        // The usage route as AppNavGraphBuilder builds it, inside a NavHost that also has the chat route.
        compose.setContent {
            val nav = rememberNavController()
            // remember keeps a single content object across recompositions.
            val content = remember { ScreenLambda(app, mutableStateOf(null), nav, pending) }
            NavHost(nav, "usage") {
                composable("usage") { content(this, it, currentComposer, 0) }
                composable("chat") { Text("chat route") }
            }
        }
        // The report's rows: the token totals, then the agents' and models' shares, then the chats.
        compose.waitUntil(20_000) { compose.onAllNodesWithText("in 2 \u00B7 out 2", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // The daily chart: with no day tapped it sums up the busiest day, its tokens and its one chat.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(app.getString(R.string.usage_section_chart)))
        // The chart summary names one chat, using the plural string for a count of 1.
        compose.onNodeWithText("\u00B7 " + app.resources.getQuantityString(R.plurals.usage_chats, 1, 1), substring = true).assertExists()
        // The list scrolls, so each section is scrolled into view before it is checked.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(app.getString(R.string.usage_secondary_shares)))
        compose.onNodeWithText(app.getString(R.string.usage_primary_shares)).assertExists()

        compose.onNode(hasScrollAction()).performScrollToNode(hasText("greeting"))
        compose.onNodeWithText("greeting").performClick()
        compose.onNodeWithText("chat route").assertExists()
        // Opening the chat records its id and title in pending and navigates to the chat route.
        assertEquals(refs[0].session.id to "greeting", pending.value)
    }

    companion object {
        /**
         * Shared by all tests: started before the first test and closed after the last.
         */
        private lateinit var server: TestServers.Server

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = TestServers.v2StandIn()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.close()
        }
    }
}
