package app.settings

import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.waitUntilOnPhone
import com.dalvaro.andcode.ONBOARDING_COMPLETED
import com.dalvaro.andcode.core.api.TestServers
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import androidx.compose.ui.test.assertIsNotEnabled
import app.session.ProviderLocation
import com.dalvaro.andcode.core.api.ProtocolDetectingOpenCodeApi
import com.dalvaro.andcode.data.connection.ConnectionProfile
import com.dalvaro.andcode.feature.schedule.ScheduleExecutionService
import connection.ProfileConnection
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.StateFlow
import model.RunStatus
import model.ScheduleRun
import model.ScheduleSpec
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

/** The settings page as a user reaches it from MainActivity (chat ☰ → Settings), and the pages its rows open. */
@RunWith(RobolectricTestRunner::class)
class SettingsPagesTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Context>() as AndCodeApplication

    private fun node(text: String, index: Int = 0): SemanticsNodeInteraction = compose.onAllNodesWithText(text)[index]

    /** Starts the app at the chat and opens the settings page from the drawer. */
    private fun inSettings(block: (ActivityScenario<MainActivity>) -> Unit) {
        app.preferenceStore().prefs.edit().putBoolean(ONBOARDING_COMPLETED, true).apply()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.onNodeWithText("☰").performClick()
            compose.onAllNodesWithText("Settings").onFirst().performClick()
            compose.waitForIdle()
            block(scenario)
        }
    }

    /** Taps [row] (the [index]th node with that text), scrolled to on the settings page. */
    private fun open(row: String, index: Int = 0, scroll: Boolean = false) {
        node(row, index).apply { if (scroll) performScrollTo() }.performClick()
        compose.waitForIdle()
        show(row)
    }

    /** With -Dandcode.print, prints the screen's nodes (what a run of these tests saw). */
    private fun show(label: String) {
        if (System.getProperty("andcode.print") != null) println("== $label\n" + compose.onAllNodes(isRoot(), useUnmergedTree = true).printToString(Int.MAX_VALUE))
    }

    private fun back(scenario: ActivityScenario<MainActivity>) {
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
    }

    private fun waitFor(text: String) {
        compose.waitUntilOnPhone(20_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
        show("shows $text")
    }

    @Test
    fun theRowsOpenThePagesTheirLabelsNameAndTheVersionAndDocumentsShow() = inSettings { scenario ->
        node("Version 1.0.4").performScrollTo().assertIsDisplayed()
        open("Build", scroll = true)
        node("0 actions").assertIsDisplayed().also { back(scenario) }
        // The router card's "Router" row (its title is the first "Router") opens the connections and workspaces.
        open("Router", 1, scroll = true)
        node("Add connection").assertIsDisplayed().also { back(scenario) }
        open("Logs", scroll = true)
        node("Local runtime").assertIsDisplayed().also { back(scenario) }
        open("Terminal", scroll = true)
        node("Paste").assertExists().also { back(scenario) }
        open("Browser", scroll = true)
        node("Agent control").assertExists().also { back(scenario) }
        open("Terms of use", scroll = true)
        waitFor("provided as is")
        back(scenario)
        open("About", scroll = true)
        node("1.0.4").assertIsDisplayed()
        open("Privacy policy")
        waitFor("AndCode keeps its settings")
    }

    @Test
    fun gitHubShowsTheSavedTokensAccountAndSignsOut() {
        val github = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/user") { exchange ->
                val ok = exchange.requestHeaders.getFirst("Authorization") == "Bearer gho_good"
                val body = if (ok) """{"login":"octocat","id":1}""" else """{"message":"Bad credentials"}"""
                exchange.sendResponseHeaders(if (ok) 200 else 401, body.length.toLong())
                exchange.responseBody.use { it.write(body.toByteArray()) }
            }
            start()
        }
        System.setProperty("andcode.github.api", "http://127.0.0.1:${github.address.port}")
        try {
            // A token GitHub refuses: no account, and why.
            app.preferenceStore().prefs.edit().putString("github_token", "gho_revoked").apply()
            inSettings { scenario ->
                open("GitHub / Git Operations", scroll = true)
                waitFor("GitHub account could not be verified")
                node("Sign in with GitHub", 1).assertIsDisplayed()
            }
            app.preferenceStore().prefs.edit().putString("github_token", "gho_good").apply()
            inSettings { scenario ->
                open("GitHub / Git Operations", scroll = true)
                waitFor("Signed in as octocat")
                open("Sign out of GitHub")
                node("Sign in with GitHub", 1).assertIsDisplayed()
                assertEquals(null, app.preferenceStore().githubToken())
            }
        } finally {
            github.stop(0)
            System.clearProperty("andcode.github.api")
        }
    }

    @Test
    fun theAccountPageChecksTheKeyWithTheAccountServer() {
        val port = TestServers.freePort()
        val server = ProcessBuilder("node", "stubs/account-server/server.js", "$port", "bwr_live_good=Dewi", "--models", "bw-swift,bw-pro:100:400")
            .redirectErrorStream(true).start()
        server.inputStream.bufferedReader().readLine()
        System.setProperty("andcode.account.url", "http://127.0.0.1:$port")
        try {
            inSettings { scenario ->
                open("Account", scroll = true)
                compose.onNode(hasSetTextAction()).performTextInput("good")
                open("Connect")
                waitFor("bwr_live_")
                compose.onNode(hasSetTextAction()).performTextClearance()
                compose.onNode(hasSetTextAction()).performTextInput("bwr_live_wrong")
                open("Connect")
                waitFor("Kunci ditolak")
                compose.onNode(hasSetTextAction()).performTextClearance()
                compose.onNode(hasSetTextAction()).performTextInput("bwr_live_good")
                open("Connect")
                waitFor("Connected")
                assertEquals("bangunweb" to "bw-swift", app.settings().settingsState.value.let { it.providerId to it.modelId })
                open("Sign out")
                waitFor("Signed out")
            }
        } finally {
            server.destroy()
            System.clearProperty("andcode.account.url")
        }
    }

    @Test
    fun theMcpPageAddsAServerToTheConnectedOpenCodeServer() {
        val profile = ConnectionProfile(id = "server", name = "Server", baseUrl = openCode.server.baseUrl)
        val connection = ProfileConnection(profile, ProtocolDetectingOpenCodeApi(profile), ProviderLocation.LOCAL)
        app.runtimeRegistry().connect(connection)
        inSettings { _ ->
            open("MCP servers", scroll = true)
            open("Add MCP server")
            compose.onNode(hasSetTextAction() and hasText("Name")).performTextInput("echo")
            open("Save")
            waitFor("An MCP server needs a command or a URL")
            compose.onNode(hasSetTextAction() and hasText("Command (a local server)")).performTextInput("cat")
            open("Save")
            waitFor("echo")
            compose.waitUntil(20_000) { compose.onAllNodesWithText("Add MCP server").fetchSemanticsNodes().size == 1 }
            assertEquals(true, "echo" in runBlocking { connection.mcpServers() }.map { it.name })
            // Remove signs the server out (its OAuth credentials; OpenCode keeps its configuration).
            open("Remove")
        }
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun theScheduleEditorSavesWhatTheScheduleHoldsAndARunWhoseRuntimeCannotStartIsRecordedFailed() {
        app.preferenceStore().prefs.edit().putBoolean(ONBOARDING_COMPLETED, true).apply()
        ActivityScenario.launch(MainActivity::class.java).use { _ ->
            open("⋮")
            open("Schedules")
            open("New schedule")
            compose.onNode(hasSetTextAction() and hasText("Name")).performTextInput("Nightly")
            compose.onNode(hasSetTextAction() and hasText("Prompt")).performTextInput("run the tests")
            // The runtime is picked among the registered ones.
            open("Codex", scroll = true)
            compose.onNode(hasSetTextAction() and hasText("Model (provider/model)")).performTextInput("echo")
            compose.onNodeWithText("Save schedule").performScrollTo().assertIsNotEnabled()
            compose.onNode(hasSetTextAction() and hasText("Model (provider/model)")).performTextInput("/echo-1")
            compose.onNode(hasSetTextAction() and hasText("Retries")).performTextClearance()
            compose.onNode(hasSetTextAction() and hasText("Retries")).performTextInput("1")
            compose.onNode(hasSetTextAction() and hasText("Idle timeout (minutes)")).performTextClearance()
            compose.onNode(hasSetTextAction() and hasText("Idle timeout (minutes)")).performTextInput("5")
            open("Mon", scroll = true)
            open("Always allow its permission requests", scroll = true)
            open("Notify me of its requests", scroll = true)
            open("Save schedule", scroll = true)
            val saved = (app.scheduleStore.schedulesFlow as StateFlow<List<ScheduleSpec>>).value.single()
            assertEquals(
                listOf("Nightly", "codex-local", "echo", "echo-1", 1, 5, setOf(1), true, false),
                listOf(saved.name, saved.runtimeId, saved.providerId, saved.modelId, saved.retries, saved.idleTimeoutMinutes, saved.daysOfWeek, saved.alwaysAllow, saved.notify),
            )
            // Run now: the service the app starts runs the schedule; the Codex CLI can't start here.
            open("Nightly")
            open("Run now")
            val started = generateSequence { shadowOf(app).nextStartedService }.last { it.component?.className == ScheduleExecutionService::class.java.name }
            Robolectric.buildService(ScheduleExecutionService::class.java, started).create().startCommand(0, 1)
            compose.waitUntilOnPhone(60_000) { (app.scheduleStore.runsFlow as StateFlow<List<ScheduleRun>>).value.count { it.scheduleId == saved.id && it.status == RunStatus.FAILED } == 2 }
            waitFor("FAILED")
        }
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val openCode = TestServers.RealOpenCode()
    }
}
