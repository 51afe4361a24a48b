/*
 * Drives MainActivity under Robolectric against a real OpenCode server, started once for the
 * class, with the chat's view model bound in Koin to that server's connection. The tests cover the
 * agent and model pickers, an attached image, slash commands, the prompt queue, the usage screen,
 * a tool's output, pinning and a message's long-press menu. Most results are read back from what
 * the server stored, through the same API client the view model uses. Tests that watch a run turn
 * off the compose clock's auto advance and pump frames and the main looper by hand with passTime.
 * The server answers with the prompt's words reversed, e.g. "keep this one" gets "one this keep".
 */
package app.runtime2

import com.dalvaro.andcode.waitUntilOnPhone
import com.dalvaro.andcode.passTime
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.util.Base64
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.assertTextEquals
import androidx.startup.AppInitializer
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.chat.ChatViewModel
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.ONBOARDING_COMPLETED
import com.dalvaro.andcode.core.api.OpenCodeMessage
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/**
 * The chat screen's pickers over what the real OpenCode server offers (its agents, its models, its slash
 * commands) and an attached image, from MainActivity's NavHost with the chat on the server's connection.
 */
@RunWith(RobolectricTestRunner::class)
class ChatScreenCatalogTest {
    /**
     * The empty rule only finds compose roots, because ActivityScenario launches the activity
     * itself.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<AndCodeApplication>()
    private val profile = ConnectionProfile(id = "server", name = "Server", baseUrl = server.baseUrl)
    /**
     * The test's own client on the same profile, used to read back the messages the server stored.
     */
    private val api = ProtocolDetectingOpenCodeApi(profile)

    @Before
    fun chatOnTheServer() {
        // Clears androidx.startup's static instance by reflection, so each launch starts from a
        // fresh AppInitializer and not from one left by an earlier test.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // With onboarding marked done, the launch goes straight to the chat; commit writes
        // synchronously before the activity starts.
        app.preferenceStore().prefs.edit().putBoolean(ONBOARDING_COMPLETED, true).commit()
        val backend = ProfileConnection(profile, api)
        // The chat's view model becomes a single on the server's connection; tests fetch this same
        // instance from GlobalContext to read its state.
        loadKoinModules(module { single { ChatViewModel(backend = backend) } })
    }

    /**
     * Waits up to 60 s for a node with the exact text, or one containing it when substring is
     * true.
     */
    private fun waitFor(text: String, substring: Boolean = false) = compose.waitUntilOnPhone(60_000) {
        compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun send(text: String) {
        compose.onNodeWithTag("chat-input").performTextInput(text)
        compose.onNodeWithText("Send").performClick()
    }

    /** The chat's first message as the server stored it, with frames and the main looper run by hand while its run goes. */
    private fun sentMessage(): OpenCodeMessage {
        // While a run goes, its progress indicator keeps frames pending, so the clock is moved 16
        // ms at a time by hand.
        compose.mainClock.autoAdvance = false
        val deadline = System.currentTimeMillis() + 60_000
        var sent: OpenCodeMessage? = null
        while (sent == null) {
            check(System.currentTimeMillis() < deadline) { "the prompt never reached the server" }
            compose.passTime(16)
            // sessionId stays null until the chat has made its session, so the server is asked
            // only from then on.
            val sessionId = GlobalContext.get().get<ChatViewModel>().state.value.sessionId
            sent = sessionId?.let { id -> runBlocking { api.messages(id) }.firstOrNull { it.info.role == "user" } }
            Thread.sleep(20)
        }
        // Auto advance comes back on for the test's remaining steps.
        compose.mainClock.autoAdvance = true
        return sent
    }

    @Test
    fun aPickedAgentRunsThePrompt() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitUntilOnPhone(60_000) { compose.onAllNodesWithTag("chat-agent").fetchSemanticsNodes().isNotEmpty() }
            // Before any pick the agent chip shows "build".
            compose.onNodeWithTag("chat-agent").assertTextEquals("build")
            compose.onNodeWithTag("chat-agent").performClick()
            compose.onNodeWithText("general").assertDoesNotExist() // a subagent is not offered
            compose.onNodeWithText("plan").performClick()
            compose.onNodeWithTag("chat-agent").assertTextEquals("plan")
            send("plan this")
            // The agent the server stored on the user message is the one picked.
            assertEquals("plan", sentMessage().info.agent)
        }
    }

    @Test
    fun theModelPickerListsTheServersModelsAndSetsOne() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithTag("chat-model").performClick()
            waitFor("echo/echo-2")
            compose.onNodeWithText("echo/echo-1").assertIsDisplayed()
            compose.onNodeWithText("echo/echo-2").performClick()
            compose.onNodeWithTag("chat-model").assertTextEquals("echo/echo-2")
            send("second model")
            // The stored model id holds only the model's part, without the "echo/" provider prefix
            // shown in the picker.
            assertEquals("echo-2", sentMessage().info.effectiveModel?.modelId)
        }
    }

    @Test
    fun aModelsPreviewShowsItsDetailsAndBackReturnsToTheList() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithTag("chat-model").performClick()
            waitFor("echo/echo-2")
            // The ⓘ beside echo/echo-2 opens that model's preview rather than picking it.
            compose.onNode(hasText("ⓘ") and hasAnySibling(hasText("echo/echo-2"))).performClick()
            compose.onNodeWithTag("chat-model-preview").assertIsDisplayed()
            // The preview shows the configured display name and hides the list until Back.
            compose.onNodeWithText("Echo 2").assertIsDisplayed()
            compose.onNodeWithText("echo/echo-1").assertDoesNotExist()
            compose.onNodeWithText("Back").performClick()
            compose.onNodeWithTag("chat-model-preview").assertDoesNotExist()
            compose.onNodeWithText("echo/echo-1").assertIsDisplayed()
        }
    }

    @Test
    fun anAttachedImageIsSentWithThePrompt() {
        val image = Uri.parse("content://chatui.test/dot.png")
        // ImageProvider, under the URI's authority, answers the type and display name; the
        // supplier registered next gives the image's bytes.
        Robolectric.setupContentProvider(ImageProvider::class.java, "chatui.test")
        shadowOf(app.contentResolver).registerInputStreamSupplier(image) { Base64.decode(PNG, Base64.DEFAULT).inputStream() }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.onNodeWithText("+").performClick()
            compose.onNodeWithText("Image").performClick()
            scenario.onActivity {
                // + then Image starts an activity for a result; the test takes that request and
                // answers it with the image's URI, as a picker would.
                val pick = shadowOf(it).nextStartedActivityForResult
                shadowOf(it).receiveResult(pick.intent, android.app.Activity.RESULT_OK, Intent().setData(image))
            }
            waitFor("dot.png")
            compose.onNodeWithTag("chat-attachments").assertIsDisplayed()
            send("see this")
            // Exactly one file part, with its mime from ImageProvider.getType and its filename
            // from the _display_name column.
            val file = sentMessage().parts.single { it.type == "file" }
            assertEquals("image/png" to "dot.png", file.mime to file.filename)
            // Sending clears the attachment row.
            compose.onNodeWithTag("chat-attachments").assertDoesNotExist()
        }
    }

    @Test
    fun aSlashCommandIsOfferedAndSent() {
        ActivityScenario.launch(MainActivity::class.java).use {
            // A leading "/" opens the command suggestions; typing "rev" next narrows them, so
            // /init goes and /review stays.
            compose.onNodeWithTag("chat-input").performTextInput("/")
            waitFor("/init", substring = true)
            compose.onNodeWithTag("chat-input").performTextInput("rev")
            compose.onNodeWithText("/init", substring = true).assertDoesNotExist()
            compose.onNodeWithText("/review", substring = true).performClick()
            // Picking fills the input with the command and a trailing space, while the stored text
            // part has none.
            compose.onNodeWithTag("chat-input").assertTextEquals("/review ")
            compose.onNodeWithText("Send").performClick()
            assertEquals("/review", sentMessage().parts.first { it.type == "text" }.text)
        }
    }

    /** Runs frames and the main looper by hand until [done]: while a run goes, its progress indicator never rests. */
    private fun pumpUntil(done: () -> Boolean) {
        // The deadline is 60 s of wall time, not of the compose clock.
        val deadline = System.currentTimeMillis() + 60_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            compose.passTime(16)
            Thread.sleep(10)
        }
    }

    /**
     * Checks the tree once, without waiting.
     */
    private fun shows(matcher: SemanticsMatcher) = compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aPromptSentWhileARunGoesWaitsInTheQueueAndRunsAfterIt() {
        // A 200-word prompt gives a reply of 200 words, so the run is meant to still go when the
        // second prompt is sent.
        val words = (1..200).map { "q$it" }
        ActivityScenario.launch(MainActivity::class.java).use {
            send(words.joinToString(" "))
            compose.mainClock.autoAdvance = false
            // Its first reversed words showing means the run has started streaming.
            pumpUntil { shows(hasText("q200 q199", substring = true)) }
            send("after this")
            // A prompt sent during a run goes to the queue shown under chat-queue, and the input
            // is emptied.
            pumpUntil { shows(hasTestTag("chat-queue")) }
            compose.onNode(hasText("after this") and hasAnyAncestor(hasTestTag("chat-queue"))).assertExists()
            compose.onNodeWithTag("chat-input").assertTextEquals("")
            val sessionId = GlobalContext.get().get<ChatViewModel>().state.value.sessionId!!
            // The server still holds one user message, so the queued prompt has not been sent yet.
            assertEquals(1, runBlocking { api.messages(sessionId) }.count { it.info.role == "user" })
            // The run ends, then the queued prompt runs: its reply shows and the queue is empty.
            pumpUntil { shows(hasText("this after")) && !shows(hasTestTag("chat-queue")) }
            compose.mainClock.autoAdvance = true
            val messages = runBlocking { api.messages(sessionId) }
            val first = messages.first { it.info.role == "assistant" }
            val queued = messages.first { m -> m.info.role == "user" && m.parts.any { it.text == "after this" } }
            // Worked order: the queued prompt's creation time is not before the first reply's
            // completion time.
            assertTrue("sent before the run ended", queued.info.time.created >= first.info.time.completed!!)
        }
    }

    /** Taps [text]'s node (the first that holds it), then runs frames and the main looper until [done]. */
    private fun tapUntil(text: String, done: () -> Boolean) {
        // Waits for the text to show first, then taps the first node that holds it.
        pumpUntil { shows(hasText(text, substring = true)) }
        compose.onAllNodes(hasText(text, substring = true))[0].performClick()
        pumpUntil(done)
    }

    /** ⋮ → Usage opens the usage screen (the usage of every runtime's chats). */
    @Test
    fun theMenusUsageOpensTheUsageScreen() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.mainClock.autoAdvance = false
            // With auto advance off, each tap is followed by pumping until the next screen's text
            // appears.
            tapUntil("⋮") { shows(hasText("Usage")) }
            tapUntil("Usage") { shows(hasText("All time")) }
        }
    }

    /** A tool call's card (its output, cut short) opens the output whole. */
    @Test
    fun aToolCallsCardOpensItsWholeOutput() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.mainClock.autoAdvance = false
            send("run: seq 1 6")
            // The reply's text is the six numbers of the seq output in reverse.
            pumpUntil { shows(hasText("6 5 4 3 2 1")) }
            // The call's reply row shows its parts (the card) on a tap; the card opens the output.
            tapUntil("1 tools") { shows(hasText("1\n2\n3\n4\n5\n6", substring = true)) }
            // The card's text, the output's first lines, opens the tool view, which holds the
            // whole output with its trailing newline.
            tapUntil("1\n2\n3") { shows(hasTestTag("chat-tool-view")) }
            compose.onNodeWithTag("chat-tool-view").assertTextEquals("1\n2\n3\n4\n5\n6\n")
        }
    }

    /**
     * A long press's menu (the popup that takes a phone's next touch) pins its message with one tap, which closes it,
     * and the same with Unpin; the transcript marks a pinned message.
     */
    @Test
    fun aPinnedMessageIsMarked() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.mainClock.autoAdvance = false
            send("keep this one")
            // Limiting the match to the transcript keeps other nodes with the same words from
            // matching.
            val reply = hasText("one this keep") and hasAnyAncestor(hasTestTag("chat-transcript"))
            pumpUntil { shows(reply) }
            // No message carries the pin marker before the first Pin.
            assertTrue(!shows(hasText("📌", substring = true)))
            // The same gesture runs twice: Pin adds the marker to the reply, Unpin takes it away.
            for ((item, pinned) in listOf("Pin" to true, "Unpin" to false)) {
                compose.onNode(reply).performTouchInput { longClick() }
                // Only the popup's items match, not a transcript node with the same word.
                val inMenu = hasText(item) and hasAnyAncestor(isPopup())
                pumpUntil { shows(inMenu) }
                compose.onNode(inMenu).performClick()
                // The menu must close and the reply's marker must match the expected state.
                pumpUntil { !shows(inMenu) && shows(reply and hasText("📌 Pinned")) == pinned }
            }
        }
    }

    /**
     * A sent prompt's long-press menu sends it again with one tap on Retry, and the server answers it again; one tap on
     * each link the message holds (one followed by a comma, one written as a Markdown link) opens it in the browser.
     */
    @Test
    fun aMessagesMenuRetriesItsPromptAndOpensEachOfItsLinks() {
        // Three links: the first followed by a comma, the second inside a Markdown link, the third
        // plain.
        val links = listOf("https://example.com/docs", "https://example.com/guide", "https://example.com/notes")
        val prompt = "read ${links[0]}, [guide](${links[1]}) and ${links[2]}"
        // Worked: reversing the prompt's words makes the reply start with the third link followed
        // by " and", which is the text replies looks for.
        val reply = prompt.split(" ").reversed().joinToString(" ")
        val replies = hasText("${links[2]} and", substring = true) and hasAnyAncestor(hasTestTag("chat-transcript"))
        val chat = GlobalContext.get().get<ChatViewModel>()
        // Waits out [count] answers and the reload that gives the sent bubbles the server's ids, which their menus go by.
        fun answered(count: Int) = pumpUntil {
            val state = chat.state.value
            val server = state.sessionId?.let { runBlocking { api.messages(it) } }.orEmpty()
            // All four checks must hold together: the run is over, the server has count matching
            // answers, the bubbles' user ids equal the server's in order, and count reply bubbles
            // show.
            !state.isRunning && server.count { m -> m.info.role == "assistant" && m.parts.any { it.text == reply } } == count &&
                state.messages.filter { it.isUser }.map { it.id } == server.filter { it.info.role == "user" }.map { it.info.id } &&
                compose.onAllNodes(replies).fetchSemanticsNodes().size == count
        }
        fun tapInMenu(item: String) {
            // With no run going, only the clock's own advance lets the press last past the long-press timeout.
            compose.mainClock.autoAdvance = true
            // onLast takes the latest bubble holding the prompt, which after a retry is the newer
            // one.
            compose.onAllNodes(hasText("read ${links[0]}", substring = true) and hasAnyAncestor(hasTestTag("chat-transcript"))).onLast().performTouchInput { longClick() }
            // Auto advance goes off again once the press is done, so the menu is pumped by hand.
            compose.mainClock.autoAdvance = false
            val inMenu = hasText(item) and hasAnyAncestor(isPopup())
            pumpUntil { shows(inMenu) }
            compose.onNode(inMenu).performClick()
            // Tapping an item closes the menu.
            pumpUntil { !shows(inMenu) }
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.mainClock.autoAdvance = false
            send(prompt)
            answered(1)
            tapInMenu("Retry")
            // Retry sends the same prompt again, so a second answer with the same text is awaited.
            answered(2)
            links.forEach { url ->
                tapInMenu(url)
                // nextStartedActivity hands over each started intent once, so each loop reads the
                // view intent for its own link.
                val view = shadowOf(app).nextStartedActivity
                assertEquals(Intent.ACTION_VIEW to url, view.action to view.dataString)
            }
        }
    }

    /** The type and name of a picked image, as the photo picker's provider tells them. */
    class ImageProvider : ContentProvider() {
        override fun onCreate() = true
        override fun getType(uri: Uri) = "image/png"
        /**
         * Ignores the projection and returns one row whose _display_name is the URI's last
         * segment, dot.png for the test's URI.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
            MatrixCursor(arrayOf("_display_name")).apply { addRow(arrayOf(uri.lastPathSegment)) }
        /**
         * Nothing is written: insert gives null, and delete and update report 0 rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    companion object {
        /** A 1x1 PNG. */
        private const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC"
        /**
         * Set in startServers and shared by all instances and by stopServers.
         */
        private lateinit var home: File
        private lateinit var model: TestServers.Server
        private lateinit var server: TestServers.Server

        /** The real OpenCode server with one provider, "echo" (the model stand-in), offering two models. */
        @BeforeClass
        @JvmStatic
        fun startServers() {
            home = TestServers.tempDir("chat-catalog")
            model = TestServers.modelStandIn()
            // Both the default and the small model are echo/echo-1; the two models become the
            // picker's echo/echo-1 and echo/echo-2, and their names are what a preview shows.
            File(home, "config/opencode").apply { mkdirs() }.resolve("opencode.json").writeText(
                """
                {"autoupdate": false, "share": "disabled", "model": "echo/echo-1", "small_model": "echo/echo-1",
                 "provider": {"echo": {"npm": "@ai-sdk/openai-compatible", "name": "Echo",
                   "options": {"baseURL": "${model.baseUrl}/v1", "apiKey": "stand-in"},
                   "models": {"echo-1": {"name": "Echo 1"}, "echo-2": {"name": "Echo 2"}}}}}
                """.trimIndent(),
            )
            // writeConfig = false because the config above is already in place.
            server = TestServers.openCode(home, File(home, "work").apply { mkdirs() }, model.baseUrl, writeConfig = false)
            warmUp()
        }

        /** A first prompt, answered: the server sets up its provider package on the first use of a model. */
        private fun warmUp() {
            // A plain HTTP client, apart from the app, used only to warm the server up.
            val http = HttpClient.newHttpClient()
            // Sends the body as JSON when given, or no body when null, and returns the response's
            // body.
            fun call(method: String, path: String, body: String? = null): String = http.send(
                HttpRequest.newBuilder(URI(server.baseUrl + path)).header("Content-Type", "application/json")
                    .method(method, body?.let { HttpRequest.BodyPublishers.ofString(it) } ?: HttpRequest.BodyPublishers.noBody()).build(),
                HttpResponse.BodyHandlers.ofString(),
            ).body()
            // The new session's id is the first "id" value in the JSON the server returns.
            val id = Regex("\"id\":\"([^\"]+)\"").find(call("POST", "/session", "{}"))!!.groupValues[1]
            // prompt_async returns before the answer, so the session's messages are polled next.
            call("POST", "/session/$id/prompt_async", """{"parts":[{"type":"text","text":"warm up"}]}""")
            val deadline = System.currentTimeMillis() + 180_000
            // "up warm" is the reversed answer; polls every 200 ms, for up to 180 s.
            while (!call("GET", "/session/$id/message").contains("up warm")) {
                check(System.currentTimeMillis() < deadline) { "the server never answered its first prompt" }
                Thread.sleep(200)
            }
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            // Stops the OpenCode server first, then the model server it calls, then deletes the
            // home folder.
            server.close()
            model.close()
            home.deleteRecursively()
        }
    }
}
