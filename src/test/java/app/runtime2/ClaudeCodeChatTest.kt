package app.runtime2

import android.content.Context
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.agent.Agent
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.passTime
import com.dalvaro.andcode.ONBOARDING_COMPLETED
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** The Claude Code backend from MainActivity's chat: the real CLI through the proot stand-in, its model stubs/anthropic-messages. */
@OptIn(ExperimentalCoroutinesApi::class, ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp") // a tall screen: the transcript's rows all stay composed
class ClaudeCodeChatTest {
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    private val chat = ChatDriver(compose, 60_000) { what ->
        "$what in:\n" + compose.onAllNodes(isRoot(), useUnmergedTree = true).printToString(Int.MAX_VALUE) +
            "\nbridge folder: " + File(app.localRuntimeInstaller.runtimeDir, "claude-bridge").list()?.toList()
    }

    private fun click(text: String) {
        chat.awaitText(text)
        chat.click(text)
    }

    private val app get() = ApplicationProvider.getApplicationContext<Context>() as AndCodeApplication

    /** Runs [block] on MainActivity's chat once "claude-code-local" is its backend. */
    private fun onClaudeCodesChat(block: () -> Unit) {
        app.preferenceStore().prefs.edit().putBoolean(ONBOARDING_COMPLETED, true).apply()
        val installer = app.localRuntimeInstaller
        installer.writeMetadata(LocalRuntimeMetadata("1.0.0", 4096, setOf(Agent.CLAUDE_CODE)))
        File(installer.runtimeDir, "workspace").mkdirs()
        AgentClis.installClaude(installer.rootfsDir)
        // Alpine's shell and env launcher, as the release host stand-in's rootfs holds them (empty: the proot stand-in binds this machine's)
        listOf("bin/sh", "usr/bin/env").forEach { File(installer.rootfsDir, it).apply { parentFile.mkdirs(); createNewFile() } }
        // Signed in: the credentials `claude auth login` leaves, which the title's one-off run asks for.
        File(installer.rootfsDir, "root/.claude").mkdirs()
        File(installer.rootfsDir, "root/.claude/.credentials.json").writeText(
            """{"claudeAiOauth":{"accessToken":"sk-ant-oat01-stand-in","refreshToken":"sk-ant-ort01-stand-in","expiresAt":4102444800000,"scopes":["user:inference"]}}""",
        )
        AgentClis.anthropicStandIn(File(installer.rootfsDir, "root")).use {
            ActivityScenario.launch(MainActivity::class.java).use {
                compose.mainClock.autoAdvance = false
                chat.chooseRuntime("Claude Code")
                compose.passTime(500)
                block()
            }
        }
    }

    @Test
    fun theChatStreamsRepliesTitlesItsChatListsItAndItsModelsAndRunsACommand() {
        onClaudeCodesChat {
            chat.send("alpha beta gamma delta epsilon zeta eta theta")
            chat.awaitText("theta eta zeta epsilon delta gamma beta alpha")
            chat.awaitGone("Stop")
            // The title the CLI's `--print` gave (the stand-in's answer: the first six words, capitalised).
            chat.awaitText("Alpha Beta Gamma Delta Epsilon Zeta")

            // A command the CLI runs without asking (it asks only before one that changes files): its output shows.
            chat.send("run: echo hi-from-$((6*7))")
            chat.awaitText("hi-from-42")
            chat.awaitGone("Stop")

            // The sessions list (☰) holds the chat, under its title (fetched again after each run; the chat's bar shows it too).
            click("☰")
            chat.awaitText("1 / 1")
            assertEquals(2, compose.onAllNodes(hasText("Alpha Beta Gamma Delta Epsilon Zeta"), useUnmergedTree = true).fetchSemanticsNodes().size)
            // The model catalogue the chat's model picker reads: Claude's models.
            val models = runBlocking { app.runtimeRegistry().activeRuntime.value!!.providers() }.all.single { it.id == "claude-code" }.models.keys
            assertTrue(models.toString(), "sonnet" in models)
        }
    }

    @Test
    fun aCommandTheCliAsksPermissionForRunsOnAllowOnceAndIsRefusedOnReject() = onClaudeCodesChat {
        val workspace = File(app.localRuntimeInstaller.runtimeDir, "workspace")
        // A command that changes files: the CLI asks, and the chat shows its request.
        chat.send("run: touch /workspace/allowed && echo touched-$((6*7))")
        click("Allow once")
        chat.awaitGone("Allow once")
        chat.awaitText("touched-42")
        chat.awaitGone("Stop")
        assertTrue(File(workspace, "allowed").exists())

        chat.send("run: touch /workspace/refused")
        click("Reject")
        // The refusal the CLI hands its model, whose words the stand-in gives back reversed.
        chat.awaitText("refused user The")
        chat.awaitGone("Stop")
        assertFalse(File(workspace, "refused").exists())
    }
}
