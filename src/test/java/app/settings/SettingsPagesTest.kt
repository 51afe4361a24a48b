/*
 * Drives the settings screen end to end under Robolectric, as a user reaches it from the chat.
 * Each test launches MainActivity, opens Settings from the drawer, taps rows, and checks the
 * Compose semantics tree along with the app's preferences, stores and files. The helpers share one
 * flow: inSettings marks onboarding done and launches the activity, open taps a node and waits for
 * idle, back sends a back press, and waitFor or awaitText poll until a text shows. Several tests
 * connect the runtime registry to the server the class rule starts, or start local HTTP servers or
 * a node process, point the app at them through system properties, and clear those properties in
 * finally blocks.
 */
package app.settings

import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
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
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isDialog
import android.os.Looper
import java.io.File
import java.time.Duration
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
    /**
     * The empty rule holds no activity of its own, so every test must launch MainActivity through
     * ActivityScenario before it looks up any node.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * The application is cast to AndCodeApplication, so its stores and registry can be reached
     * directly; the cast throws if the test runs under another application class.
     */
    private val app = ApplicationProvider.getApplicationContext<Context>() as AndCodeApplication

    /**
     * Takes the index-th node whose text equals the label exactly, because some labels (Router,
     * Server stopped, Sign in with GitHub) show more than once; an index past the matches fails
     * only when the node is used.
     */
    private fun node(text: String, index: Int = 0): SemanticsNodeInteraction = compose.onAllNodesWithText(text)[index]

    /** Starts the app at the chat and opens the settings page from the drawer. */
    private fun inSettings(block: (ActivityScenario<MainActivity>) -> Unit) {
        // The flag is set before launch so MainActivity opens at the chat, where the ☰ button
        // exists; apply writes to disk later, but the in-memory preferences already hold the
        // value.
        app.preferenceStore().prefs.edit().putBoolean(ONBOARDING_COMPLETED, true).apply()
        // use closes the scenario after block, so the activity is torn down even when an assertion
        // inside fails.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.onNodeWithText("☰").performClick()
            // Only the first node labelled Settings is tapped; any other match is ignored.
            compose.onAllNodesWithText("Settings").onFirst().performClick()
            compose.waitForIdle()
            block(scenario)
        }
    }

    /** Taps [row] (the [index]th node with that text), scrolled to on the settings page. */
    private fun open(row: String, index: Int = 0, scroll: Boolean = false) {
        // Scrolling is opt-in: rows further down the settings list need it, while taps on buttons
        // such as OK or Sign in skip it.
        node(row, index).apply { if (scroll) performScrollTo() }.performClick()
        compose.waitForIdle()
        // The screen is printed after the idle wait, so the dump shows the page the tap led to.
        show(row)
    }

    /** With -Dandcode.print, prints the screen's nodes (what a run of these tests saw). */
    private fun show(label: String) {
        // Nothing prints unless the JVM property is set, to any value; the unmerged tree is
        // printed at unlimited depth so every node shows.
        if (System.getProperty("andcode.print") != null) println("== $label\n" + compose.onAllNodes(isRoot(), useUnmergedTree = true).printToString(Int.MAX_VALUE))
    }

    private fun back(scenario: ActivityScenario<MainActivity>) {
        // Back goes through the activity's back dispatcher, the same path a system back press
        // takes, so the current page is popped.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
    }

    private fun waitFor(text: String) {
        // The match is a substring, so a phrase such as "provided as is" is found inside a longer
        // document text; the wait gives up after 20 s.
        compose.waitUntilOnPhone(20_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
        show("shows $text")
    }

    @Test
    fun theRowsOpenThePagesTheirLabelsNameAndTheVersionAndDocumentsShow() = inSettings { scenario ->
        node("Version 1.0.4").performScrollTo().assertIsDisplayed()
        open("Build", scroll = true)
        // Each page is recognised by a text it shows, then back returns to settings so the next
        // row can be scrolled to and tapped.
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
        // Server status opens the chat scaffold's dialog of the server's state, over this page: the local runtime, nothing installed.
        open("Server status", scroll = true)
        // Server status opens a dialog over this page rather than a new page, so the check looks
        // for a dialog node.
        compose.onNode(isDialog()).assertExists()
        // Index 1 is used because "Server stopped" matches at least twice while the dialog is
        // open.
        node("Server stopped", 1).assertIsDisplayed()
        // OK is tapped without scrolling, since it sits in the dialog; the next line confirms the
        // dialog is gone.
        open("OK")
        compose.onNode(isDialog()).assertDoesNotExist()
        open("Terms of use", scroll = true)
        // The document text may show later than the tap, so it is polled for rather than asserted
        // at once.
        waitFor("provided as is")
        back(scenario)
        open("About", scroll = true)
        // The About page shows the version number on its own, without the "Version" prefix the
        // settings row has.
        node("1.0.4").assertIsDisplayed()
        open("Privacy policy")
        waitFor("AndCode keeps its settings")
    }

    @Test
    fun serverStatusReadsRunningForALiveServerAndStoppedOnceItEnded() {
        // This test uses a second server with its own temporary home and work folders, so closing
        // it does not affect the shared class-rule server whose model URL it reuses.
        val home = TestServers.tempDir("opencode-home")
        val server = TestServers.openCode(home, File(home, "work").apply { mkdirs() }, openCode.model.baseUrl)
        val profile = ConnectionProfile(id = "server", name = "Server", baseUrl = server.baseUrl)
        // Registering the profile is what makes the status dialog report this server as running.
        app.runtimeRegistry().connect(ProfileConnection(profile, ProtocolDetectingOpenCodeApi(profile)))
        try {
            inSettings { _ ->
                open("Server status", scroll = true)
                waitFor("Running: Server")
                open("OK")
                // The server is closed while the app still holds its connection; reopening the
                // dialog must now report it stopped.
                server.close()
                open("Server status", scroll = true)
                waitFor("Server stopped")
            }
        } finally {
            // finally closes the server and deletes its home even when an assertion fails partway.
            server.close()
            home.deleteRecursively()
        }
    }

    @Test
    fun theVoicePageListsTheServersProvidersAndKeepsTheAssistantModelPicked() {
        val profile = ConnectionProfile(id = "server", name = "Server", baseUrl = openCode.server.baseUrl)
        app.runtimeRegistry().connect(ProfileConnection(profile, ProtocolDetectingOpenCodeApi(profile)))
        inSettings { scenario ->
            /** Scrolls the voice page to [row], once the catalogue lists it. */
            fun reach(row: String) {
                // The voice list is lazy, so a row exists only once the catalogue lists it;
                // performScrollToNode throws until then, and runCatching turns each throw into
                // another poll.
                compose.waitUntilOnPhone(20_000) { runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(row)) }.isSuccess }
                show("voice: $row")
            }
            open("Voice", scroll = true)
            reach("Echo")
            open("Echo")
            reach("echo-1")
            open("echo-1")
            // Picking a model stores the provider id and the model id together as the assistant's
            // choice.
            assertEquals("echo" to "echo-1", app.preferenceStore().prefs.let { it.getString("assistant_provider_id", null) to it.getString("assistant_model_id", null) })
            back(scenario)
            open("Voice", scroll = true)
            // After reopening, both the picked model and its provider read with a ✓ prefix.
            reach("✓ echo-1")
            reach("✓ Echo")
        }
    }

    @Test
    fun theHistorySizeRowOpensItsStepperAndStoresAStep() = inSettings { _ ->
        open("History size", scroll = true)
        // The + whose sibling is "Days idle" is chosen, since the stepper can hold more than one
        // +.
        compose.onNode(hasText("+") and hasAnySibling(hasText("Days idle"))).performClick()
        // The main looper is advanced so that pending work on it runs before the preference is
        // read; the default 30 raised by one step gives 31.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(31, app.preferenceStore().prefs.getInt("auto_archive_stale_days", 30))
        open("Close")
        // The row then shows the stored value as "31 items".
        node("31 items").assertIsDisplayed()
    }

    /** The button [label] of the providers page's row named [name] (the one level with the name, both scrolled into view), or null. */
    private fun rowButton(name: String, label: String): SemanticsNodeInteraction? {
        // rowButton takes the vertical centre of the named row after scrolling it into view, then
        // finds the first button with the label whose bounds span that centre.
        val y = compose.onNodeWithText(name).performScrollTo().fetchSemanticsNode().boundsInRoot.center.y
        // For example, a name centred at y=420, with Connect buttons spanning 400..440 and
        // 500..540, gives index 0; a centre with no matching button gives -1, and so null.
        val index = compose.onAllNodesWithText(label).fetchSemanticsNodes().indexOfFirst { y in it.boundsInRoot.top..it.boundsInRoot.bottom }
        return if (index < 0) null else node(label, index)
    }

    private fun awaitRowButton(name: String, label: String): SemanticsNodeInteraction {
        compose.waitUntil(20_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The button counts only while no dialog is open, so a sign-in dialog must close
            // before the row is taken as settled; each poll also advances the main looper 100 ms.
            compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() && rowButton(name, label) != null
        }
        show("$name: $label")
        // The lookup is repeated after the wait, and the !! holds because the last poll just found
        // the button.
        return rowButton(name, label)!!
    }

    @Test
    fun theProvidersPageSignsAProviderInWithAKeyAndOutAgain() {
        val profile = ConnectionProfile(id = "server", name = "Server", baseUrl = openCode.server.baseUrl)
        app.runtimeRegistry().connect(ProfileConnection(profile, ProtocolDetectingOpenCodeApi(profile)))
        // The server saves provider credentials in this file under the class rule's home, so the
        // test reads it to see whether the typed key was stored.
        val auth = File(openCode.home, "data/opencode/auth.json")
        inSettings { _ ->
            open("Providers", scroll = true)
            waitFor("Groq")
            awaitRowButton("Groq", "Connect").performClick()
            compose.onNode(isDialog()).assert(hasAnyDescendant(hasText("Groq")))
            // onNode needs exactly one selectable node in the tree, so the dialog must offer a
            // single option to pick.
            compose.onNode(isSelectable()).performClick()
            compose.onNode(hasSetTextAction() and hasText("API key")).performTextInput("gsk-typed")
            open("Sign in")
            // The Disconnect button is found once, then used after the catalogue check below.
            val disconnect = awaitRowButton("Groq", "Disconnect")
            assertEquals(true, auth.readText().contains("gsk-typed"))
            // The catalog the sign-in reloads lists it too (a reload still under way would list it again later).
            compose.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); "groq" in app.sessionManager.catalog.value.providers.connected }
            disconnect.performClick()
            awaitRowButton("Groq", "Connect")
            // Disconnecting removes the typed key from the credentials file.
            assertEquals(false, auth.readText().contains("gsk-typed"))
        }
    }

    @Test
    fun gitHubShowsTheSavedTokensAccountAndSignsOut() {
        // A stub of the GitHub API on loopback; port 0 takes any free port. /user answers 200 with
        // an account for one token and 401 with an error for any other.
        val github = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/user") { exchange ->
                val ok = exchange.requestHeaders.getFirst("Authorization") == "Bearer gho_good"
                val body = if (ok) """{"login":"octocat","id":1}""" else """{"message":"Bad credentials"}"""
                // body.length serves as the byte count, which holds only because both bodies are
                // ASCII.
                exchange.sendResponseHeaders(if (ok) 200 else 401, body.length.toLong())
                exchange.responseBody.use { it.write(body.toByteArray()) }
            }
            start()
        }
        // The app reads this property as its GitHub API base, so its account check reaches the
        // stub.
        System.setProperty("andcode.github.api", "http://127.0.0.1:${github.address.port}")
        try {
            // A token GitHub refuses: no account, and why.
            app.preferenceStore().prefs.edit().putString("github_token", "gho_revoked").apply()
            inSettings { scenario ->
                open("GitHub / Git Operations", scroll = true)
                waitFor("GitHub account could not be verified")
                // Index 1 is used because the sign-in label matches at least twice on this page.
                node("Sign in with GitHub", 1).assertIsDisplayed()
            }
            app.preferenceStore().prefs.edit().putString("github_token", "gho_good").apply()
            inSettings { scenario ->
                open("GitHub / Git Operations", scroll = true)
                waitFor("Signed in as octocat")
                open("Sign out of GitHub")
                node("Sign in with GitHub", 1).assertIsDisplayed()
                // Signing out clears the stored token, not only the shown account.
                assertEquals(null, app.preferenceStore().githubToken())
            }
        } finally {
            github.stop(0)
            // The property is cleared, so later tests use the app's default base.
            System.clearProperty("andcode.github.api")
        }
    }

    @Test
    fun theAccountPageChecksTheKeyWithTheAccountServer() {
        val port = TestServers.freePort()
        // Starts the stub account server as a node process on a free port, with one accepted key
        // and a list of models.
        val server = ProcessBuilder("node", "stubs/account-server/server.js", "$port", "bwr_live_good=Dewi", "--models", "bw-swift,bw-pro:100:400")
            .redirectErrorStream(true).start()
        // Reading one line blocks until the process prints, used as its ready signal; with
        // redirectErrorStream, a first line of error output also ends the wait.
        server.inputStream.bufferedReader().readLine()
        System.setProperty("andcode.account.url", "http://127.0.0.1:$port")
        try {
            inSettings { scenario ->
                open("Account", scroll = true)
                // A bare "good" makes the page show text containing the key prefix before a full
                // key is tried.
                compose.onNode(hasSetTextAction()).performTextInput("good")
                open("Connect")
                waitFor("bwr_live_")
                compose.onNode(hasSetTextAction()).performTextClearance()
                compose.onNode(hasSetTextAction()).performTextInput("bwr_live_wrong")
                open("Connect")
                // A key the stub does not hold is refused with the page's rejection message.
                waitFor("Kunci ditolak")
                compose.onNode(hasSetTextAction()).performTextClearance()
                compose.onNode(hasSetTextAction()).performTextInput("bwr_live_good")
                open("Connect")
                waitFor("Connected")
                // A key the stub accepts selects its provider and the first model in the stub's
                // list.
                assertEquals("bangunweb" to "bw-swift", app.settings().settingsState.value.let { it.providerId to it.modelId })
                open("Sign out")
                waitFor("Signed out")
            }
        } finally {
            server.destroy()
            System.clearProperty("andcode.account.url")
        }
    }

    /** Steps the main looper's clock (the device login polls on it) and the compose clock until [text] shows. */
    private fun awaitText(text: String) {
        // The deadline is 30 s of wall time; each round advances the main looper and the compose
        // clock by 200 ms and sleeps 20 ms.
        val end = System.currentTimeMillis() + 30_000
        while (compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()) {
            // On timeout check throws, and its message carries the whole unmerged tree.
            check(System.currentTimeMillis() < end) { "no $text in:\n" + compose.onAllNodes(isRoot(), useUnmergedTree = true).printToString(Int.MAX_VALUE) }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
            compose.mainClock.advanceTimeBy(200)
            Thread.sleep(20)
        }
        show("shows $text")
    }

    @Test
    fun theAccountPagesDeviceSignInShowsTheCodeThenTheApprovedAccountOrTheRejection() {
        val port = TestServers.freePort()
        val server = ProcessBuilder("node", "stubs/account-server/server.js", "$port", "bwr_live_dewi=Dewi", "--models", "bw-swift")
            .redirectErrorStream(true).start()
        server.inputStream.bufferedReader().readLine()
        System.setProperty("andcode.account.url", "http://127.0.0.1:$port")
        System.setProperty("andcode.site.url", "http://127.0.0.1:$port")
        // What the user does on the site with the code the page shows.
        fun onTheSite(action: String, key: String = "") {
            // Reads the code the page shows out of the printed tree, a shape such as "3FA1-0042";
            // the !! fails if no code is on screen, so the code must already show.
            val code = Regex("[0-9A-F]{4}-[0-9]{4}").find(compose.onAllNodes(isRoot()).printToString(Int.MAX_VALUE))!!.value
            // Posts a form body with the code and key to the stub's device endpoint, acting as the
            // user on the site; anything but 200 fails the test.
            val call = java.net.URL("http://127.0.0.1:$port/api/device/$action").openConnection() as java.net.HttpURLConnection
            call.requestMethod = "POST"
            call.doOutput = true
            call.outputStream.use { it.write("user_code=$code&key=$key".toByteArray()) }
            assertEquals(200, call.responseCode)
        }
        try {
            inSettings { _ ->
                open("Account", scroll = true)
                open("Sign in")
                // The page shows the verification address before the code is read from it.
                awaitText("https://sitecraft.example/device")
                onTheSite("approve", "bwr_live_dewi")
                awaitText("Connected Dewi")
                open("Sign out")
                awaitText("Signed out")
                open("Sign in")
                awaitText("https://sitecraft.example/device")
                onTheSite("reject")
                // Rejecting on the site ends the page's poll with a rejection message instead of
                // an account.
                awaitText("Sambungan ditolak di browser.")
            }
        } finally {
            server.destroy()
            System.clearProperty("andcode.account.url")
            System.clearProperty("andcode.site.url")
        }
    }

    @Test
    fun theMcpPageAddsAServerToTheConnectedOpenCodeServer() {
        val profile = ConnectionProfile(id = "server", name = "Server", baseUrl = openCode.server.baseUrl)
        // The connection is made with ProviderLocation.LOCAL and kept, so the test can later ask
        // it for its MCP servers.
        val connection = ProfileConnection(profile, ProtocolDetectingOpenCodeApi(profile), ProviderLocation.LOCAL)
        app.runtimeRegistry().connect(connection)
        inSettings { _ ->
            open("MCP servers", scroll = true)
            open("Add MCP server")
            compose.onNode(hasSetTextAction() and hasText("Name")).performTextInput("echo")
            open("Save")
            // A name alone is refused with a message, and nothing is saved.
            waitFor("An MCP server needs a command or a URL")
            compose.onNode(hasSetTextAction() and hasText("Command (a local server)")).performTextInput("cat")
            open("Save")
            waitFor("echo")
            // Waits until only one "Add MCP server" node remains, the state in which the saved
            // server's row is listed.
            compose.waitUntil(20_000) { compose.onAllNodesWithText("Add MCP server").fetchSemanticsNodes().size == 1 }
            // The server itself is asked, under runBlocking, whether it now holds the new MCP
            // server.
            assertEquals(true, "echo" in runBlocking { connection.mcpServers() }.map { it.name })
            // Sign out removes the server's OAuth credentials; OpenCode keeps the server. Its row, with Sign out, shows
            // when the page's listing after Save comes back.
            waitFor("Sign out")
            open("Sign out")
            waitFor("echo")
            compose.onNodeWithText("echo").assertIsDisplayed()
        }
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun theScheduleEditorSavesWhatTheScheduleHoldsAndARunWhoseRuntimeCannotStartIsRecordedFailed() {
        // This test does not use inSettings, since schedules are opened from the chat's ⋮ menu
        // rather than from settings.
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
            // With only "echo" in the model field Save stays disabled; appending "/echo-1" gives
            // "echo/echo-1", which the assertion below reads back as provider echo and model
            // echo-1.
            compose.onNodeWithText("Save schedule").performScrollTo().assertIsNotEnabled()
            compose.onNode(hasSetTextAction() and hasText("Model (provider/model)")).performTextInput("/echo-1")
            compose.onNode(hasSetTextAction() and hasText("Retries")).performTextClearance()
            compose.onNode(hasSetTextAction() and hasText("Retries")).performTextInput("1")
            compose.onNode(hasSetTextAction() and hasText("Idle timeout (minutes)")).performTextClearance()
            compose.onNode(hasSetTextAction() and hasText("Idle timeout (minutes)")).performTextInput("5")
            // Monday is stored as day 1 in the schedule's set of days.
            open("Mon", scroll = true)
            open("Always allow its permission requests", scroll = true)
            open("Notify me of its requests", scroll = true)
            open("Save schedule", scroll = true)
            // The flow is cast to StateFlow so its value can be read without collecting; single
            // fails unless exactly one schedule was saved.
            val saved = (app.scheduleStore.schedulesFlow as StateFlow<List<ScheduleSpec>>).value.single()
            assertEquals(
                listOf("Nightly", "codex-local", "echo", "echo-1", 1, 5, setOf(1), true, false),
                listOf(saved.name, saved.runtimeId, saved.providerId, saved.modelId, saved.retries, saved.idleTimeoutMinutes, saved.daysOfWeek, saved.alwaysAllow, saved.notify),
            )
            // Run now: the service the app starts runs the schedule; the Codex CLI can't start here.
            open("Nightly")
            open("Run now")
            // Drains the services the app started and keeps the last intent for the schedule
            // service; last throws if none was started.
            val started = generateSequence { shadowOf(app).nextStartedService }.last { it.component?.className == ScheduleExecutionService::class.java.name }
            // Robolectric does not run a started service by itself, so the test builds it with the
            // captured intent and delivers one start command.
            Robolectric.buildService(ScheduleExecutionService::class.java, started).create().startCommand(0, 1)
            // Waits for exactly two FAILED runs of this schedule, the count the test expects with
            // Retries set to 1.
            compose.waitUntilOnPhone(60_000) { (app.scheduleStore.runsFlow as StateFlow<List<ScheduleRun>>).value.count { it.scheduleId == saved.id && it.status == RunStatus.FAILED } == 2 }
            waitFor("FAILED")
        }
    }

    companion object {
        /**
         * One real server for the whole class, started once and shared by every test; JvmStatic
         * exposes it as the static field that JUnit's ClassRule needs.
         */
        @get:ClassRule
        @JvmStatic
        val openCode = TestServers.RealOpenCode()
    }
}
