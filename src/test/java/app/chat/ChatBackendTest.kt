package app.chat

import android.content.Context
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onFirst
import app.agent.Agent
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import java.io.File
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.passTime
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.TestServers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.ClassRule
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import android.content.Intent
import app.permission.PermissionResponse
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.PermissionRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import model.ScheduleSpec
import app.runtime2.ProviderRegistry
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import app.connection.ConnectionRepository
import com.dalvaro.andcode.ONBOARDING_COMPLETED
import com.dalvaro.andcode.core.api.ProtocolDetectingOpenCodeApi
import com.dalvaro.andcode.data.connection.ConnectionProfile
import connection.ProfileConnection
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import com.dalvaro.andcode.stopRuntimeOf
import com.dalvaro.andcode.useThisMachinesAbi
import com.dalvaro.andcode.endEarlierTestsProcesses
import routes.RuntimeServiceStarter
import app.connection.ConnectionStatus
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The chat talks to the server the user connects to from the app's own screens. */
@OptIn(ExperimentalCoroutinesApi::class, ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ChatBackendTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val openCode = TestServers.RealOpenCode()
    }

    // Effects resume on the main thread, as on a phone (the rule's default dispatcher resumes them on whichever thread completes them).
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    private val app get() = ApplicationProvider.getApplicationContext<Context>() as AndCodeApplication

    /**
     * Lets time pass as on a phone (the test clock and the main looper's in 100 ms steps, passTime) until [text]
     * shows: the rule's own idling jumps its clock over every pending delay and never gets idle while a screen polls.
     */
    private fun waitForText(text: String, timeout: Long = 30_000, exact: Boolean = false) =
        waitFor("\"$text\"", timeout) { compose.onAllNodes(hasText(text, substring = !exact)).fetchSemanticsNodes().isNotEmpty() }

    private fun waitFor(what: String, timeout: Long = 30_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeout
        while (!done()) {
            if (System.currentTimeMillis() > end) {
                throw AssertionError("no $what in:\n" + compose.onAllNodes(isRoot(), useUnmergedTree = true).printToString(Int.MAX_VALUE))
            }
            compose.passTime(100)
            services?.deliver()
            Thread.sleep(20)
        }
    }

    /** Hands the local runtime's service the start commands the app sent, as the system does at any time. */
    private var services: RuntimeServiceStarter? = null

    /** Two prompts answered with their words reversed, as the model stand-in computes them. */
    private fun twoPromptsAreAnswered() {
        send("hello brave world")
        // The local runtime's first reply under Debian's proot has taken over 30 s.
        waitForText("world brave hello", 90_000)
        send("one two three")
        waitForText("three two one")
    }

    /** In a new chat a long reply stops on Stop, before its last words come. */
    private fun aLongReplyStopsOnStop() {
        click("New chat")
        send((1..400).joinToString(" ") { "w$it" })
        waitForText("w400 w399")
        click("Stop")
        waitFor("stopped run") { compose.onAllNodes(hasText("Stop")).fetchSemanticsNodes().isEmpty() }
        assertTrue(compose.onAllNodes(hasText("w3 w2 w1", substring = true)).fetchSemanticsNodes().isEmpty())
    }

    private fun send(prompt: String) {
        waitForText("Send")
        compose.onNodeWithTag("chat-input").performTextInput(prompt)
        compose.passTime(100)
        click("Send")
    }

    /** ☰ → Settings → the settings card's Router row, which opens the Workspaces screen. */
    private fun openWorkspaces() {
        click("☰")
        click("Settings")
        waitForText("Router")
        // The router card's title reads "Router" too; its row is the last node.
        compose.onAllNodes(hasText("Router")).onLast().performSemanticsAction(SemanticsActions.OnClick)
    }

    /** Back from the Workspaces screen to the settings page, then to the chat, each once its screen has settled. */
    private fun backToTheChat(scenario: ActivityScenario<MainActivity>) {
        val add = app.getString(R.string.workspaces_add_connection)
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor("the settings page") { has("Nimbus") && !has(add) }
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor("the chat") { !has("Nimbus") && compose.onAllNodes(hasTestTag("chat-input")).fetchSemanticsNodes().isNotEmpty() }
    }

    /** The chat shows [name] as its backend (the menu that chose it may still be closing). */
    private fun waitForBackend(name: String) =
        waitFor("the chat on $name") { compose.onAllNodes(hasTestTag("chat-connection") and hasText(name)).fetchSemanticsNodes().isNotEmpty() }

    private fun has(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    private fun click(text: String, substring: Boolean = false) {
        waitForText(text)
        compose.onNodeWithText(text, substring).performSemanticsAction(SemanticsActions.OnClick)
    }

    /** Onboarding's connection form: the server's address, then Connect. */
    private fun connect(address: String) {
        click(app.getString(R.string.onboarding_next_connection))
        waitForText(app.getString(R.string.route_remote_url))
        compose.onNodeWithText(app.getString(R.string.route_remote_url)).performTextInput(address)
        compose.passTime(100)
        click(app.getString(R.string.route_remote_connect))
    }

    @Test
    fun aConnectedServerAnswersTheChat() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.mainClock.autoAdvance = false
            connect(openCode.server.baseUrl)
            twoPromptsAreAnswered()
            // In a new chat the bash tool asks first; allowed once, it runs and its output comes back.
            click("New chat")
            send("run: echo hi")
            click(app.getString(R.string.inbox_allow_once))
            waitForText("hi", exact = true)
            aLongReplyStopsOnStop()
        }
        assertEquals(ConnectionStatus.Connected, app.runtimeRegistry().connectionState.value.status)
    }

    /** An address nothing answers: the form says why and the chat keeps its backend. */
    @Test
    fun anUnreachableServerShowsTheFailure() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.mainClock.autoAdvance = false
            connect("http://127.0.0.1:${TestServers.freePort()}")
            waitForText("Failed to connect")
        }
        assertEquals(ConnectionStatus.Disconnected, app.runtimeRegistry().connectionState.value.status)
    }

    private fun type(label: Int, text: String) {
        waitForText(app.getString(label))
        compose.onNodeWithText(app.getString(label)).performTextInput(text)
        compose.passTime(100)
    }

    /** A V2 server added on the Workspaces screen (☰ → Settings → Router) becomes the chat's backend; its sessions list in the drawer. */
    @Test
    fun aServerAddedOnTheWorkspacesScreenListsItsSessionsAndAnswers() {
        TestServers.v2StandIn().use { v2 ->
            val seed = ConnectionProfile("seed", baseUrl = v2.baseUrl)
            runBlocking { ProfileConnection(seed, ProtocolDetectingOpenCodeApi(seed)).createSession("Earlier chat", "/work") }
            app.preferenceStore().prefs.edit().putBoolean(ONBOARDING_COMPLETED, true).commit()
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                compose.mainClock.autoAdvance = false
                openWorkspaces()
                type(R.string.workspaces_name, "v2")
                type(R.string.workspaces_url, v2.baseUrl)
                click(app.getString(R.string.workspaces_add_connection))
                waitForText(app.getString(R.string.workspaces_status_connected))
                backToTheChat(scenario)
                click("☰")
                click("Earlier chat")
                send("alpha beta gamma")
                waitForText("gamma beta alpha")
            }
            // The app's next start connects the stored choice again.
            val restarted = ConnectionRepository(app.preferenceStore(), app.runtimeRegistry().runtimes.value.first(), emptyList())
            assertEquals(v2.baseUrl, (restarted.activeRuntime.value as ProfileConnection).profile.baseUrl)
        }
    }

    /** The chat's runtime follows the choice: ⋮ → Local runtime, then the server's profile on the Workspaces screen. */
    @Test
    fun theChosenRuntimeBecomesTheChatsBackend() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.mainClock.autoAdvance = false
            connect(openCode.server.baseUrl)
            waitFor("the server's chat") { app.runtimeRegistry().activeRuntime.value is ProfileConnection }
            val server = app.runtimeRegistry().activeRuntime.value!!
            waitForText(server.displayName, exact = true)
            click("⋮")
            click("Local runtime")
            waitForText(app.runtimeRegistry().runtimes.value.first().displayName, exact = true)
            assertEquals(ProviderRegistry.LOCAL_ID, app.runtimeRegistry().activeRuntime.value?.id)
            openWorkspaces()
            waitForText(openCode.server.baseUrl)
            // The server's profile is listed first, above the local runtimes.
            compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.RadioButton)).onFirst().performSemanticsAction(SemanticsActions.OnClick)
            backToTheChat(scenario)
            waitForText(server.displayName, exact = true)
            assertEquals(server.id, app.runtimeRegistry().activeRuntime.value?.id)
            send("back again")
            waitForText("again back")
        }
    }

    /**
     * Choose workspace (the Workspaces screen) lists the saved profiles and the local runtimes; the server's profile
     * picked there answers the chat. At the platform's preferred dialog width (README: a wider screen's dialog never
     * gets idle under Robolectric).
     */
    @Test
    @Config(qualifiers = "w320dp-h891dp")
    fun aBackendPickedInChooseWorkspaceAnswersTheChat() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.mainClock.autoAdvance = false
            connect(openCode.server.baseUrl)
            waitFor("the server's chat") { app.runtimeRegistry().activeRuntime.value is ProfileConnection }
            val server = app.runtimeRegistry().activeRuntime.value!!
            val profile = app.runtimeRegistry().profiles.value.single().let { it.name.ifBlank { it.baseUrl } }
            click("⋮")
            click("Local runtime")
            waitFor("the local runtime") { app.runtimeRegistry().activeRuntime.value?.id == ProviderRegistry.LOCAL_ID }
            openWorkspaces()
            click(app.getString(R.string.workspaces_select))
            val inDialog = { text: String -> hasText(text) and hasAnyAncestor(isDialog()) }
            val choices = listOf(profile, "Codex", "Antigravity", "Claude Code", "Provider API key")
            waitFor("the dialog's choices") { choices.all { compose.onAllNodes(inDialog(it)).fetchSemanticsNodes().isNotEmpty() } }
            compose.onNode(inDialog(profile)).performSemanticsAction(SemanticsActions.OnClick)
            backToTheChat(scenario)
            waitForText(server.displayName, exact = true)
            assertEquals(server.id, app.runtimeRegistry().activeRuntime.value?.id)
            send("picked in dialog")
            waitForText("dialog in picked")
        }
    }

    /**
     * The agent runtimes from the app's own controls: Codex chosen on the Workspaces screen (☰ → Settings → Router) and
     * Antigravity from the chat's ⋮ each answer a prompt; ⋮ → Local runtime brings the local runtime back.
     */
    @Test
    fun anAgentRuntimeChosenOnTheWorkspacesScreenOrTheMenuAnswersTheChat() {
        val installer = app.localRuntimeInstaller
        TestServers.installCodex(installer.rootfsDir, openCode.model.baseUrl)
        File(installer.environmentDir, "antigravity-rootfs/usr/local/bin").mkdirs()
        File("stubs/acp-agent/agent.js").copyTo(File(installer.environmentDir, "antigravity-rootfs/usr/local/bin/agy")).setExecutable(true)
        installer.writeMetadata(LocalRuntimeMetadata("1.0.0", 4096, setOf(Agent.CODEX, Agent.ANTIGRAVITY)))
        app.preferenceStore().prefs.edit().putBoolean(ONBOARDING_COMPLETED, true).commit()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.mainClock.autoAdvance = false
            openWorkspaces()
            click("Codex")
            backToTheChat(scenario)
            waitForBackend("Codex")
            send("one two three")
            waitForText("three two one")
            click("⋮")
            click("Antigravity")
            waitForBackend("Antigravity")
            send("red green blue")
            waitForText("blue green red")
            click("⋮")
            click("Local runtime")
            waitFor("the local runtime") { app.runtimeRegistry().activeRuntime.value?.id == ProviderRegistry.LOCAL_ID }
        }
    }

    /**
     * ⋮ → Replace unavailable model keeps a model the server offers; once the server restarts without it, the item
     * chooses an offered one (the server's default), on which the next prompt is answered. At the dialog width (the
     * model list is a dialog).
     */
    @Test
    @Config(qualifiers = "w320dp-h891dp")
    fun replaceUnavailableModelChoosesAnOfferedOne() {
        val config = TestServers.openCodeConfig(openCode.model.baseUrl)
        // A second provider beside echo, under an id OpenCode's catalogue lists while no key connects it.
        val lumen = { models: String ->
            config.replace(
                "\"provider\": {",
                "\"provider\": { \"deepseek\": { \"npm\": \"@ai-sdk/openai-compatible\", \"name\": \"Lumen\", \"options\": " +
                    "{ \"baseURL\": \"${openCode.model.baseUrl}/v1\", \"apiKey\": \"stand-in\" }, \"whitelist\": [$models], " +
                    "\"models\": { ${models.split(",").joinToString { "$it: {}" }} } },",
            )
        }
        openCode.restart(lumen("\"lumen-brisk\",\"lumen-deep\""))
        val model = { name: String -> compose.onAllNodes(hasTestTag("chat-model") and hasText(name)).fetchSemanticsNodes().isNotEmpty() }
        fun replace() {
            click("⋮")
            click("Replace unavailable model")
            waitFor("the catalogue fetched again") { !has("Replace unavailable model") && !app.sessionManager.state.value.isRefreshing }
        }
        fun answeredOn(prompt: String, modelId: String) {
            send(prompt)
            waitFor("the reply") { inTranscript(prompt.split(" ").reversed().joinToString(" ")) }
            waitFor("the run's end") { !has("Stop") }
            val runtime = app.runtimeRegistry().activeRuntime.value!!
            val sessionId = runBlocking { runtime.listSessions() }.maxBy { it.time.created }.id
            val sent = runBlocking { runtime.messages(sessionId) }.last { it.info.role == "user" }
            assertEquals(modelId, sent.info.effectiveModel?.modelId)
        }
        try {
            ActivityScenario.launch(MainActivity::class.java).use {
                chooseFromTheModelList("deepseek/lumen-deep")
                replace()
                assertTrue(model("deepseek/lumen-deep"))
                // lumen-deep dropped while its provider stays connected: that provider's default, not echo's.
                openCode.restart(lumen("\"lumen-brisk\",\"lumen-calm\""))
                replace()
                waitFor("the provider's default") { model("deepseek/lumen-calm") }
                answeredOn("on the calm model", "lumen-calm")
                // The provider no longer connected: the first connected provider's default.
                openCode.restart(config)
                replace()
                waitFor("a connected provider's default") { model("echo/echo-1") }
                answeredOn("on the offered model", "echo-1")
            }
        } finally {
            openCode.restart(config)
        }
    }

    /**
     * The chosen model's provider dropped from the server entirely: a tap on the model chip finds it offers no models,
     * and that status leaves the chat's ⋮ free, so one tap on it opens the menu.
     */
    @Test
    @Config(qualifiers = "w320dp-h891dp")
    fun aDroppedProvidersModelListSaysItHasNoModelsAndLeavesTheMenuFree() {
        val config = TestServers.openCodeConfig(openCode.model.baseUrl)
        openCode.restart(
            config.replace(
                "\"provider\": {",
                "\"provider\": { \"lumen\": { \"npm\": \"@ai-sdk/openai-compatible\", \"name\": \"Lumen\", \"options\": " +
                    "{ \"baseURL\": \"${openCode.model.baseUrl}/v1\", \"apiKey\": \"stand-in\" }, \"models\": { \"lumen-deep\": {} } },",
            ),
        )
        try {
            ActivityScenario.launch(MainActivity::class.java).use {
                chooseFromTheModelList("lumen/lumen-deep")
                openCode.restart(config)
                compose.onNodeWithTag("chat-model").performClick()
                waitForText(app.getString(R.string.provider_custom_fetch_empty))
                // The status row lies below the chat's screen, over none of its controls.
                val row = compose.onNodeWithText(app.getString(R.string.provider_custom_fetch_empty)).fetchSemanticsNode().boundsInRoot
                assertTrue(row.top >= compose.onNodeWithTag("chat-screen").fetchSemanticsNode().boundsInRoot.bottom)
                compose.onNodeWithText("⋮").performClick()
                waitForText("Replace unavailable model")
                compose.onNode(hasText(app.getString(R.string.provider_custom_fetch_failed), substring = true)).assertDoesNotExist()
            }
        } finally {
            openCode.restart(config)
        }
    }

    /** Onboarding to the tests' server, then a tap on the chat's model chip, which opens the model list. */
    private fun openTheModelList() {
        compose.mainClock.autoAdvance = false
        connect(openCode.server.baseUrl)
        waitForText("Send")
        compose.onNodeWithTag("chat-model").performSemanticsAction(SemanticsActions.OnClick)
    }

    /** Onboarding, then [model] found by the model list's own search field and chosen: the chat's model chip shows it. */
    private fun chooseFromTheModelList(model: String) {
        openTheModelList()
        waitForText("echo/echo-1")
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput(model.substringAfter('/'))
        click(model)
        waitFor("$model chosen") { compose.onAllNodes(hasTestTag("chat-model") and hasText(model)).fetchSemanticsNodes().isNotEmpty() }
    }

    /** [text] in the chat's transcript (the drawer may show it too, as a chat's title). */
    private fun inTranscript(text: String) =
        compose.onAllNodes(hasText(text) and hasAnyAncestor(hasTestTag("chat-transcript"))).fetchSemanticsNodes().isNotEmpty()

    /** A chat answered on the server (its run ended), then New chat: the welcome screen shows in its place. */
    private fun answerThenStartANewChat(prompt: String = "red green blue") {
        val reply = prompt.split(" ").reversed().joinToString(" ")
        connect(openCode.server.baseUrl)
        send(prompt)
        waitFor("the reply") { inTranscript(reply) }
        waitFor("the run's end") { !has("Stop") }
        click("New chat")
        waitFor("the welcome screen") { !inTranscript(reply) }
    }

    /** A search hit (☰ → the search row's text → its hit) opens that chat, not the welcome screen. */
    @Test
    fun aSearchHitOpensItsChat() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.mainClock.autoAdvance = false
            answerThenStartANewChat()
            click("☰")
            compose.onNode(hasSetTextAction() and hasText("Search")).performTextInput("green")
            compose.passTime(100)
            waitFor("the search row's text") { compose.onAllNodes(hasText("green") and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(hasText("green") and !hasSetTextAction()).performSemanticsAction(SemanticsActions.OnClick)
            // The route's hits come before the drawer's rows.
            val hit = hasClickAction() and hasText("red green blue", substring = true)
            waitFor("the hit") { compose.onAllNodes(hit).fetchSemanticsNodes().isNotEmpty() }
            compose.onAllNodes(hit).onFirst().performSemanticsAction(SemanticsActions.OnClick)
            waitFor("the chat") { inTranscript("blue green red") }
        }
    }

    /** A usage row (☰ → the usage line → the chat's row) opens that chat, not the welcome screen. */
    @Test
    fun aUsageRowOpensItsChat() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.mainClock.autoAdvance = false
            // Words no other test of the class sends: the server keeps their chats too.
            answerThenStartANewChat("amber violet teal")
            // The server titles the chat (its reply's words) on its own time, which may come after the list the run's end
            // read: once it has, ⋮ → Refresh reads the list again, and the drawer lists the chat under that title.
            val runtime = app.runtimeRegistry().activeRuntime.value!!
            waitFor("the server's title") { runBlocking { runtime.listSessions() }.any { it.title == "teal violet amber" } }
            click("⋮")
            click("Refresh")
            click("☰")
            waitForText("teal violet amber")
            // The usage line: the scanned chats of the server over all of them.
            compose.onNode(hasClickAction() and hasText(" / ", substring = true)).performSemanticsAction(SemanticsActions.OnClick)
            waitForText("Daily usage")
            // The chats' rows come last (each its title and tokens): this chat's row.
            val row = hasClickAction() and hasText("tokens", substring = true) and hasText("teal violet amber", substring = true)
            waitFor("the chat's row") {
                compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("Daily usage"))).performTouchInput { swipeUp() }
                compose.onAllNodes(row).fetchSemanticsNodes().isNotEmpty()
            }
            compose.onNode(row).performSemanticsAction(SemanticsActions.OnClick)
            waitFor("the chat") { inTranscript("teal violet amber") }
        }
    }

    /** A chat archived from the drawer stays out of it and out of the usage count, also after the Library (☰ → Library → Back → ☰). */
    @Test
    fun anArchivedChatStaysOutOfTheDrawer() {
        val title = "birch maple cedar"
        /** Frame by frame, with the app's work on the main looper, for [millis] of real time: the drawer never lists the chat. */
        fun staysOut(millis: Int, counted: Int? = null) {
            val end = System.currentTimeMillis() + millis
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16))
                compose.mainClock.advanceTimeBy(16)
                check(!has(title) && (counted == null || !has(" / ${counted + 1}"))) { "the archived chat is back in the drawer or its usage count" }
            }
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.mainClock.autoAdvance = false
            answerThenStartANewChat("cedar maple birch")
            click("☰")
            waitForText(title)
            compose.onNode(hasClickAction() and hasText(title)).performTouchInput { longClick() }
            val archive = hasContentDescription(app.getString(R.string.drawer_archive))
            waitFor("the selection's Archive") { compose.onAllNodes(archive).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(archive).performSemanticsAction(SemanticsActions.OnClick)
            click("OK")
            staysOut(3_000)
            val server = app.runtimeRegistry().activeRuntime.value!!
            assertTrue(runBlocking { server.listArchivedSessions(null) }.any { it.title == title })
            click(app.getString(R.string.nav_library))
            waitFor("the archive") { has(title) && has(app.getString(R.string.archive_restore_all)) }
            // The server (OpenCode's V1 protocol) restores no archived chat: Restore all says so, and the chat stays.
            click(app.getString(R.string.archive_restore_all))
            waitForText("Could not restore 1 chats: This server cannot restore archived sessions")
            assertTrue(has(title))
            click(app.getString(R.string.back))
            waitFor("the chat again") { !has(app.getString(R.string.archive_restore_all)) && !has(title) }
            click("☰")
            val count = runBlocking { server.listSessions() }.size
            waitForText("$count / $count")
            staysOut(5_000, count)
        }
    }

    /** A schedule's run (⋮ → Schedules → the schedule → its run) opens that run's chat, not the welcome screen. */
    @Test
    fun aScheduleRunOpensItsConversation() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.mainClock.autoAdvance = false
            connect(openCode.server.baseUrl)
            send("red green blue")
            waitForText("blue green red")
            val runtime = app.runtimeRegistry().activeRuntime.value!!
            val session = runBlocking { runtime.listSessions() }.first { s -> runBlocking { runtime.messages(s.id) }.any { m -> m.parts.any { it.text == "red green blue" } } }
            click("New chat")
            waitFor("the welcome screen") { !inTranscript("blue green red") }
            val schedule = ScheduleSpec("nightly", "Nightly", "red green blue", runtime.id)
            app.scheduleStore.updateSchedule(schedule)
            app.scheduleStore.startRun(schedule, session.id, runtime.id)
            click("⋮")
            click("Schedules")
            click("Nightly")
            click("RUNNING", substring = true)
            waitForText("blue green red")
        }
    }

    /** A permission answered from its notification goes to the runtime whose session asked, not to the one selected now. */
    @Test
    fun aNotificationsPermissionAnswerGoesToTheAskingRuntime() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.mainClock.autoAdvance = false
            connect(openCode.server.baseUrl)
            waitFor("the server's chat") { app.runtimeRegistry().activeRuntime.value is ProfileConnection }
            val server = app.runtimeRegistry().activeRuntime.value!!
            val asked = LinkedBlockingQueue<PermissionRequest>()
            val watcher = CoroutineScope(Dispatchers.IO).launch {
                // Cancelling the call ends the stream with a socket error, which stays in this watcher.
                runCatching { server.events().collect { if (it is OpenCodeEvent.PermissionAsked) asked.put(it.request) } }
            }
            try {
                send("run: echo hi")
                waitForText(app.getString(R.string.inbox_allow_once))
                val request = asked.poll(10, TimeUnit.SECONDS)!!
                click("⋮")
                click("Local runtime")
                waitFor("the local runtime") { app.runtimeRegistry().activeRuntime.value?.id == ProviderRegistry.LOCAL_ID }
                app.sendBroadcast(
                    Intent("com.example.andcode.PERMISSION_RESPONSE").setPackage(app.packageName)
                        .putExtra("session_id", request.sessionId).putExtra("permission_id", request.id)
                        .putExtra("runtime_id", server.id).putExtra("permission_response", PermissionResponse.ONCE.response),
                )
                shadowOf(Looper.getMainLooper()).idle()
                waitFor("the command's output on the server") {
                    runBlocking { server.messages(request.sessionId) }.any { m -> m.parts.any { it.tool == "bash" && it.state?.get("status").toString().contains("completed") } }
                }
            } finally {
                watcher.cancel()
            }
        }
    }

    /**
     * The local runtime installed from its page (☰ → Settings → Logs → Install runtime: the release host stand-in's
     * OpenCode, its provider the model stand-in) and chosen from ⋮ answers the chat: two prompts, a command allowed once
     * and one rejected, and a long reply stopped.
     */
    @Test
    fun theLocalRuntimeInstalledFromItsPageAnswersTheChat() {
        endEarlierTestsProcesses()
        useThisMachinesAbi()
        app.preferenceStore().prefs.edit().putBoolean(ONBOARDING_COMPLETED, true).commit()
        services = RuntimeServiceStarter(app)
        val releases = TestServers.runtimeReleases()
        System.setProperty("andcode.runtime.releases", releases.baseUrl)
        val workspace = File(app.localRuntimeInstaller.runtimeDir, "workspace")
        try {
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                compose.mainClock.autoAdvance = false
                click("☰")
                click("Settings")
                click("Logs")
                // The service gets the page's start commands as the system hands them on.
                click(app.getString(R.string.route_runtime_install))
                waitFor("the running runtime", 120_000) { app.runtimeManager.runtimeLocator!!.process != null && has("Running OpenCode 1.19.5 on port 4096") }
                // Its config as the tests' own OpenCode's, read again at the restart.
                File(app.localRuntimeInstaller.rootfsDir, "root/.config/opencode/opencode.json").apply { parentFile.mkdirs() }.writeText(TestServers.openCodeConfig(openCode.model.baseUrl))
                val first = app.runtimeManager.runtimeLocator!!.process!!
                click(app.getString(R.string.route_runtime_restart))
                waitFor("the restarted runtime", 60_000) { app.runtimeManager.runtimeLocator!!.process.let { it != null && it !== first } && has("Running OpenCode 1.19.5 on port 4096") }
                scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                waitFor("the settings page") { has("Nimbus") }
                scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                waitFor("the chat") { !has("Nimbus") && compose.onAllNodes(hasTestTag("chat-input")).fetchSemanticsNodes().isNotEmpty() }
                click("⋮")
                click("Local runtime")
                waitFor("the local runtime") { app.runtimeRegistry().activeRuntime.value?.id == ProviderRegistry.LOCAL_ID }
                twoPromptsAreAnswered()
                click("New chat")
                send("run: touch allowed && echo touched")
                click(app.getString(R.string.inbox_allow_once))
                waitForText("touched", exact = true)
                assertTrue(File(workspace, "allowed").exists())
                click("New chat")
                send("run: touch refused")
                click(app.getString(R.string.inbox_reject))
                waitFor("the refused run's end") { !has(app.getString(R.string.inbox_reject)) && !has("Stop") }
                assertFalse(File(workspace, "refused").exists())
                aLongReplyStopsOnStop()
            }
        } finally {
            stopRuntimeOf(app)
            services?.destroy()
            releases.close()
            System.clearProperty("andcode.runtime.releases")
        }
    }

    /** The server restarted without echo-2 and with echo-3: the model list's Refresh lists echo-3 and no longer echo-2. */
    @Test
    @Config(qualifiers = "w320dp-h891dp")
    fun theModelListsRefreshListsTheServersModelsNow() {
        val config = TestServers.openCodeConfig(openCode.model.baseUrl)
        val with = { id: String -> config.replace("\"models\": {", "\"models\": { \"$id\": { \"name\": \"$id\" },") }
        val listed = { name: String -> compose.onAllNodes(hasText(name, substring = true) and hasAnyAncestor(hasTestTag("chat-model-row"))).fetchSemanticsNodes().isNotEmpty() }
        openCode.restart(with("echo-2"))
        try {
            ActivityScenario.launch(MainActivity::class.java).use {
                openTheModelList()
                waitFor("echo-2 listed") { listed("echo/echo-2") }
                openCode.restart(with("echo-3"))
                click("Refresh")
                waitFor("echo-3 listed in place of echo-2") { listed("echo/echo-3") && !listed("echo/echo-2") }
            }
        } finally {
            openCode.restart(config)
        }
    }
}
