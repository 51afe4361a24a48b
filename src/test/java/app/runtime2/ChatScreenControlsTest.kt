package app.runtime2

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.startup.AppInitializer
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.chat.ChatViewModel
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.passTime
import com.dalvaro.andcode.waitUntilOnPhone
import com.dalvaro.andcode.ONBOARDING_COMPLETED
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.ProtocolDetectingOpenCodeApi
import com.dalvaro.andcode.core.api.TestServers
import com.dalvaro.andcode.data.connection.ConnectionProfile
import connection.ProfileConnection
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner

/**
 * The chat screen's own controls, from MainActivity's NavHost, over a chat whose backend is a server
 * (the V2 stand-in) reached through its connection profile: stop, new chat, rename, the connection.
 */
@RunWith(RobolectricTestRunner::class)
class ChatScreenControlsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<AndCodeApplication>()
    private val profile = ConnectionProfile(id = "v2", name = "Stand-in", baseUrl = server.baseUrl)
    private val api = ProtocolDetectingOpenCodeApi(profile)

    @Before
    fun onboardingDone() {
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        app.preferenceStore().prefs.edit().putBoolean(ONBOARDING_COMPLETED, true).commit()
    }

    /** The chat runs on the server: its view model's backend is the server's connection. */
    private fun onServer() {
        val backend = ProfileConnection(profile, api)
        loadKoinModules(module { single { ChatViewModel(backend = backend) } })
    }

    private fun sessionId() = GlobalContext.get().get<ChatViewModel>().state.value.sessionId!!

    private fun waitFor(text: String, substring: Boolean = false) = compose.waitUntilOnPhone(30_000) {
        compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun send(text: String) {
        compose.onNodeWithTag("chat-input").performTextInput(text)
        compose.onNodeWithText("Send").performClick()
    }

    /** Runs frames and the main looper by hand until [done]: while a run goes, its progress indicator never rests. */
    private fun pumpUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            compose.passTime(16)
            Thread.sleep(10)
        }
    }

    @Test
    fun stopEndsALongRunBeforeItsReplyIsDone() {
        onServer()
        val words = (1..300).map { "w$it" }
        ActivityScenario.launch(MainActivity::class.java).use {
            send(words.joinToString(" "))
            compose.mainClock.autoAdvance = false
            // The reply streams the words back from the last one.
            pumpUntil { compose.onAllNodes(hasText("w300 w299", substring = true)).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Stop").performClick()
            pumpUntil {
                !GlobalContext.get().get<ChatViewModel>().state.value.isRunning &&
                    compose.onAllNodes(hasText("Stop")).fetchSemanticsNodes().isEmpty()
            }
            compose.mainClock.autoAdvance = true
            compose.onNodeWithText("Stop").assertDoesNotExist()
            val reply = runBlocking { api.messages(sessionId()) }.last()
            assertEquals("assistant", reply.info.role)
            val said = reply.parts.first { it.type == "text" }.text.orEmpty().split(" ").filter { it.isNotBlank() }
            assertTrue("stopped after ${said.size} words", said.size in 1 until words.size)
        }
    }

    @Test
    fun newChatShowsTheWelcomeAndTheNextPromptStartsAnotherSession() {
        onServer()
        ActivityScenario.launch(MainActivity::class.java).use {
            send("alpha beta")
            waitFor("beta alpha")
            val first = sessionId()
            compose.onNodeWithTag("chat-welcome").assertDoesNotExist()
            compose.onNodeWithText("New chat").performClick()
            compose.onNodeWithTag("chat-welcome").assertIsDisplayed()
            compose.onNodeWithText("beta alpha").assertDoesNotExist()
            send("gamma delta")
            waitFor("delta gamma")
            assertTrue(sessionId() != first)
            compose.waitUntilOnPhone(10_000) {
                runBlocking { api.messages(sessionId()) }.map { m -> m.parts.firstOrNull { it.type == "text" }?.text } == listOf("gamma delta", "delta gamma")
            }
        }
    }

    @Test
    fun tappingTheTitleRenamesTheChatOnItsServer() {
        onServer()
        ActivityScenario.launch(MainActivity::class.java).use {
            send("one two")
            waitFor("two one")
            compose.onNodeWithTag("chat-title").performClick()
            compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("Renamed chat")
            compose.onNodeWithText("OK").performClick()
            compose.waitUntilOnPhone(10_000) { runBlocking { api.session(sessionId()) }.title == "Renamed chat" }
            // The chat's title follows once the server's answer reaches the app, which may be after the server has it.
            compose.waitUntilOnPhone(10_000) { compose.onAllNodes(hasTestTag("chat-title") and hasText("Renamed chat")).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun aTappedLongMessageOpensAndCollapseAllClosesIt() {
        onServer()
        val words = (1..150).joinToString(" ") { "w$it" }
        ActivityScenario.launch(MainActivity::class.java).use {
            send(words)
            waitFor("w150 w149", substring = true)
            compose.onNodeWithText("w149 w150", substring = true).assertDoesNotExist()
            compose.onNodeWithText("w1 w2 w3", substring = true).performClick()
            compose.onNodeWithText("w149 w150", substring = true).assertIsDisplayed()
            compose.onNodeWithText("⋮").performClick()
            compose.onNodeWithText("Collapse all").performClick()
            compose.onNodeWithText("w149 w150", substring = true).assertDoesNotExist()
        }
    }

    @Test
    fun theConnectionControlOpensTheRemoteConnectionForm() {
        // The chat on the app's own local runtime: its connection is the form for a server.
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithTag("chat-connection").performClick()
            compose.onNodeWithText(app.getString(R.string.route_remote_title)).assertIsDisplayed()
            compose.onNodeWithText(app.getString(R.string.route_remote_url)).assertIsDisplayed()
        }
    }

    companion object {
        private lateinit var server: TestServers.Server

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = TestServers.v2StandIn()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.close()
    }
}
