package app.runtime2

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.startup.AppInitializer
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.passTime
import com.dalvaro.andcode.waitUntilOnPhone
import com.dalvaro.andcode.ONBOARDING_COMPLETED
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.ProtocolDetectingOpenCodeApi
import com.dalvaro.andcode.core.api.TestServers
import com.dalvaro.andcode.data.connection.ConnectionProfile
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The chat screen's own controls, from MainActivity's NavHost, over a chat whose backend is a server
 * (the V2 stand-in) added on the Workspaces screen: stop, new chat, rename, the connection.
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

    /** The chat runs on the server: its profile added on the Workspaces screen (☰ → Settings → Router), then back to the chat. */
    private fun onServer(scenario: ActivityScenario<MainActivity>) {
        tap("☰")
        tap("Settings")
        waitFor("Router")
        // The router card's title reads "Router" too; its row is the last node.
        compose.onAllNodes(hasText("Router")).onLast().performSemanticsAction(SemanticsActions.OnClick)
        waitFor(app.getString(R.string.workspaces_url))
        compose.onNodeWithText(app.getString(R.string.workspaces_name)).performTextInput(profile.name)
        compose.onNodeWithText(app.getString(R.string.workspaces_url)).performTextInput(server.baseUrl)
        tap(app.getString(R.string.workspaces_add_connection))
        waitFor(app.getString(R.string.workspaces_status_connected))
        // Back to the settings page, then to the chat, each once its screen has settled.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitUntilOnPhone(30_000) { compose.onAllNodes(hasText(app.getString(R.string.workspaces_add_connection))).fetchSemanticsNodes().isEmpty() }
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitUntilOnPhone(30_000) { compose.onAllNodes(hasTestTag("chat-connection") and hasText(profile.name)).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun tap(text: String) {
        waitFor(text)
        compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
    }

    /** The server's session that [prompt] was sent in. */
    private fun sessionOf(prompt: String) =
        runBlocking { api.sessions(null).first { s -> api.messages(s.id).any { m -> m.parts.any { it.text == prompt } } }.id }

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
        val words = (1..300).map { "w$it" }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            onServer(scenario)
            send(words.joinToString(" "))
            compose.mainClock.autoAdvance = false
            // The reply streams the words back from the last one.
            pumpUntil { compose.onAllNodes(hasText("w300 w299", substring = true)).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Stop").performClick()
            pumpUntil { compose.onAllNodes(hasText("Stop")).fetchSemanticsNodes().isEmpty() }
            compose.mainClock.autoAdvance = true
            compose.onNodeWithText("Stop").assertDoesNotExist()
            val reply = runBlocking { api.messages(sessionOf(words.joinToString(" "))) }.last()
            assertEquals("assistant", reply.info.role)
            val said = reply.parts.first { it.type == "text" }.text.orEmpty().split(" ").filter { it.isNotBlank() }
            assertTrue("stopped after ${said.size} words", said.size in 1 until words.size)
        }
    }

    @Test
    fun newChatShowsTheWelcomeAndTheNextPromptStartsAnotherSession() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            onServer(scenario)
            send("alpha beta")
            waitFor("beta alpha")
            val first = sessionOf("alpha beta")
            compose.onNodeWithTag("chat-welcome").assertDoesNotExist()
            compose.onNodeWithText("New chat").performClick()
            compose.onNodeWithTag("chat-welcome").assertIsDisplayed()
            compose.onNodeWithText("beta alpha").assertDoesNotExist()
            send("gamma delta")
            waitFor("delta gamma")
            val second = sessionOf("gamma delta")
            assertTrue(second != first)
            compose.waitUntilOnPhone(10_000) {
                runBlocking { api.messages(second) }.map { m -> m.parts.firstOrNull { it.type == "text" }?.text } == listOf("gamma delta", "delta gamma")
            }
        }
    }

    @Test
    fun tappingTheTitleRenamesTheChatOnItsServer() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            onServer(scenario)
            send("one two")
            waitFor("two one")
            compose.onNodeWithTag("chat-title").performClick()
            compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("Renamed chat")
            compose.onNodeWithText("OK").performClick()
            val id = sessionOf("one two")
            compose.waitUntilOnPhone(10_000) { runBlocking { api.session(id) }.title == "Renamed chat" }
            // The chat's title follows once the server's answer reaches the app, which may be after the server has it.
            compose.waitUntilOnPhone(10_000) { compose.onAllNodes(hasTestTag("chat-title") and hasText("Renamed chat")).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun aTappedLongMessageOpensAndCollapseAllClosesIt() {
        val words = (1..150).joinToString(" ") { "w$it" }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            onServer(scenario)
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
