/*
 * Drives Antigravity chats from MainActivity, with a script copied into the runtime's Antigravity
 * rootfs as agy, and checks both the screen and the files the app writes. installAgy sets up
 * onboarding, the rootfs and the metadata so the runtime counts as having Antigravity. openChat
 * then stops the compose clock from advancing on its own and picks the runtime. ChatDriver sends
 * prompts and waits on texts while compose time is advanced by hand. After the activity closes,
 * each test reads the app's ACP log or stored sessions and messages to confirm what reached the
 * agent.
 */
package app.runtime2

import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.agent.Agent
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.passTime
import com.dalvaro.andcode.ONBOARDING_COMPLETED
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import org.junit.Rule
import org.junit.Assert.assertTrue
import kotlinx.coroutines.ExperimentalCoroutinesApi
import androidx.compose.ui.test.ExperimentalTestApi
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** The Antigravity backend from MainActivity's chat: `agy acp --stdio` (stubs/acp-agent) through the proot stand-in. */
@OptIn(ExperimentalCoroutinesApi::class, ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp") // a tall screen: the transcript's rows all stay composed
class AntigravityChatTest {
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    /**
     * ChatDriver waits up to 30 s on each text; on a timeout it dumps the screen and uses the
     * returned description in its error.
     */
    private val chat = ChatDriver(compose, 30_000) { what -> dump("waiting: $what"); what }

    private fun dump(label: String) {
        println("==== $label\n" + compose.onAllNodes(isRoot(), useUnmergedTree = true).printToString(Int.MAX_VALUE))
        val app = ApplicationProvider.getApplicationContext<Context>()
        // Prints every file under runtime except those in a rootfs, each cut to 1500 characters,
        // so logs and stored JSON show up in the output.
        File(app.filesDir, "runtime").walk().filter { it.isFile && !it.path.contains("rootfs") }.forEach { println("-- " + it.path + " " + it.length() + ": " + it.readText().take(1500)) }
    }

    /** agy where the app runs it: the Antigravity rootfs of an installed runtime. */
    private fun installAgy(): AndCodeApplication {
        val app = ApplicationProvider.getApplicationContext<Context>() as AndCodeApplication
        app.preferenceStore().prefs.edit().putBoolean(ONBOARDING_COMPLETED, true).apply()
        val installer = app.localRuntimeInstaller
        installer.rootfsDir.resolve("root").mkdirs()
        File(installer.environmentDir, "antigravity-rootfs/usr/local/bin").mkdirs()
        // The script's path is relative to the test's working directory, and it must be executable
        // to run as agy.
        File("stubs/acp-agent/agent.js").copyTo(File(installer.environmentDir, "antigravity-rootfs/usr/local/bin/agy")).setExecutable(true)
        installer.writeMetadata(LocalRuntimeMetadata("1.0.0", 4096, setOf(Agent.ANTIGRAVITY)))
        return app
    }

    private fun openChat() {
        // With autoAdvance off, compose time moves only through passTime and the driver.
        compose.mainClock.autoAdvance = false
        chat.chooseRuntime("Antigravity")
        compose.passTime(500)
    }

    @Test
    fun theChatStreamsRepliesAsksPermissionAndAborts() {
        val app = installAgy()
        ActivityScenario.launch(MainActivity::class.java).use {
            openChat()
            chat.send("one two three")
            // The agent's reply reverses the words, so "one two three" comes back as "three two
            // one".
            chat.awaitText("three two one")
            // Stop disappears once the turn has ended, so the next prompt starts on an idle chat.
            chat.awaitGone("Stop")

            // $((6*7)) stays literal in Kotlin, since "$(" is not a template, and only a shell
            // expands it, so "agy-ran-42" appears only if the command really ran.
            chat.send("run: echo agy-ran-$((6*7))")
            chat.awaitText("Allow once")
            chat.click("Allow once")
            chat.awaitText("agy-ran-42")
            chat.awaitGone("Stop")

            // sleep 60 keeps the turn running long enough for Stop to show and be pressed.
            chat.send("run: sleep 60")
            chat.awaitText("Allow once")
            chat.click("Allow once")
            chat.awaitText("Stop")
            chat.click("Stop")
            chat.awaitGone("Stop")
        }
        val log = File(app.filesDir, "runtime/logs/agy-acp.log").readText()
        // Stop must reach the agent as session/cancel, which the log records; the log is passed as
        // the assertion message so it is printed on failure.
        assertTrue(log, "session/cancel" in log)
        // The first prompt has to be stored as a JSON string in the sessions file, and the
        // command's output in the messages file.
        assertTrue(File(app.filesDir, "runtime/antigravity-sessions.json").readText().contains("\"one two three\""))
        assertTrue(File(app.filesDir, "runtime/antigravity-messages.json").readText().contains("agy-ran-42"))
    }

    @Test
    fun theChatsModeChoiceReachesTheAgent() {
        val app = installAgy()
        ActivityScenario.launch(MainActivity::class.java).use {
            openChat()
            chat.send("one two")
            chat.awaitText("two one")
            chat.awaitGone("Stop")
            // Full access: agy runs the command without asking.
            chat.click("bypassPermissions")
            chat.send("run: echo agy-mode-$((6*7))")
            chat.awaitText("agy-mode-42")
            // No "Allow once" anywhere shows that the command ran without a permission request.
            assertTrue(compose.onAllNodes(hasText("Allow once"), useUnmergedTree = true).fetchSemanticsNodes().isEmpty())
        }
        val log = File(app.filesDir, "runtime/logs/agy-acp.log").readText()
        assertTrue(log, "session/set_config_option mode=bypassPermissions" in log)
    }

    // As wide as the platform's preferred dialog width: on a wider screen Robolectric measures a dialog's window at
    // two widths on every pass, and a LazyColumn in it (the library's, with no code of the app) rewrites its item
    // size each time, so Compose never gets idle.
    @Test
    @Config(qualifiers = "w320dp-h2400dp")
    fun theChatsModelDialogChoiceReachesTheAgent() {
        val app = installAgy()
        ActivityScenario.launch(MainActivity::class.java).use {
            openChat()
            // Opens the model picker through its test tag.
            compose.onNodeWithTag("chat-model").performClick()
            chat.awaitText("gemini-flash-low")
            chat.click("gemini-flash-low")
            chat.send("one two")
            // The agent's reply names the chosen model and level, so picking gemini-flash-low
            // shows up as "(gemini-flash low)".
            chat.awaitText("(gemini-flash low)")
        }
    }
}
