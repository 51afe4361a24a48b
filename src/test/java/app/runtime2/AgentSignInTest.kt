/*
 * Runs the agents' sign-ins through MainActivity's settings pages with the real CLIs placed in the
 * runtime rootfs. withCodex and withClaude each put one agent on disk and record it in the runtime
 * metadata before launching the activity, so the pages find it installed. All interaction goes
 * through awaitText, which pumps the main looper and the compose clock by hand, and through click.
 * The Codex test checks that signing in or out on one page shows on the other and in Codex's auth
 * file. The Claude tests check that the CLI's answer to a wrong code appears while verification
 * stays shown.
 */
package app.runtime2

import android.os.Looper
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.agent.Agent
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.ONBOARDING_COMPLETED
import com.dalvaro.andcode.core.api.TestServers
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import com.dalvaro.andcode.stopRuntimeOf
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

/** The agents' sign-ins from MainActivity's settings (☰ → Settings → Agent → the agent, and OpenCode's Android setup), with the real CLIs. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h2400dp") // as wide as the platform's preferred dialog width (README)
class AgentSignInTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<android.content.Context>() as AndCodeApplication

    @After
    fun stopRuntime() {
        stopRuntimeOf(app)
    }

    /** Steps the main looper's and the compose clock until [text] shows. */
    private fun awaitText(text: String, timeout: Long = 60_000) {
        // The deadline is measured in wall-clock time, so the default allows 60 real seconds
        // however far the looper and compose clocks have been advanced.
        val end = System.currentTimeMillis() + timeout
        while (compose.onAllNodes(hasText(text, substring = true), useUnmergedTree = true).fetchSemanticsNodes().isEmpty()) {
            // Fails with the whole unmerged tree in the message, so a missing text can be seen
            // against what was actually shown.
            if (System.currentTimeMillis() > end) throw AssertionError("no $text in:\n" + compose.onAllNodes(isRoot(), useUnmergedTree = true).printToString(Int.MAX_VALUE))
            // Each round moves both clocks 100 ms, then sleeps 20 ms of real time, so work outside
            // the main thread, such as a CLI process, can make progress between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            compose.mainClock.advanceTimeBy(100)
            Thread.sleep(20)
        }
    }

    /** Taps the last node reading [text] (a dialog's button comes after the page's). */
    private fun click(text: String) {
        awaitText(text)
        // fetchSemanticsNodes counts the matches, and the last index is taken. With three matches,
        // index 2 is used.
        val node = compose.onAllNodes(hasText(text)).let { it[it.fetchSemanticsNodes().size - 1] }
        runCatching { node.performScrollTo() }
        node.performClick()
        // Idles the main looper once more after the click, so work the tap posted runs before
        // waitForIdle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        compose.waitForIdle()
    }

    private fun type(label: String, text: String) {
        awaitText(label)
        // Requires an editable node that also carries label, so a page with several fields types
        // into the intended one.
        compose.onNode(hasSetTextAction() and hasText(label)).apply { runCatching { performScrollTo() } }.performTextInput(text)
    }

    /** A progress bar shows: the code is still being checked (after 30 s unanswered the page offers the link again). */
    private fun assertVerifying() = assertTrue(compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isNotEmpty())

    private fun openAgentPage(agent: String) {
        click("☰")
        click("Settings")
        click("Agent")
        click(agent)
    }

    /** Codex in the runtime, not signed in, its model provider the model stand-in. */
    private fun withCodex(block: () -> Unit) {
        app.preferenceStore().prefs.edit().putBoolean(ONBOARDING_COMPLETED, true).apply()
        TestServers.modelStandIn().use { model ->
            TestServers.installCodex(app.localRuntimeInstaller.rootfsDir, model.baseUrl)
            app.localRuntimeInstaller.writeMetadata(LocalRuntimeMetadata("1.0.0", 4096, setOf(Agent.CODEX)))
            ActivityScenario.launch(MainActivity::class.java).use { block() }
        }
    }

    /**
     * A getter, so each access builds the path again and exists() reflects the file at that
     * moment.
     */
    private val codexAuth get() = File(app.localRuntimeInstaller.rootfsDir, "root/.codex/auth.json")

    @Test
    fun aKeyOnCodexsPageSignsCodexInThereAndOnAndroidSetupAndSignOutSignsItOut() = withCodex {
        openAgentPage("Codex")
        awaitText("Signed out")
        click("Sign in")
        // At this point the sign-in dialog's key field is the only editable node, so no label is
        // needed to find it.
        compose.onNode(hasSetTextAction()).performTextInput("sk-codex-page")
        // This second "Sign in" is the dialog's button, which click picks because it comes after
        // the page's.
        click("Sign in")
        awaitText("Signed in")
        // The key typed on the page must reach Codex's own auth file inside the rootfs.
        assertTrue(codexAuth.readText().contains("sk-codex-page"))
        click("Back")
        click("OpenCode")
        click("Android setup")
        awaitText("Signed in")
        click("Back")
        // Two Backs lead from Android setup back to the agent list, where Codex is listed.
        click("Back")
        click("Codex")
        awaitText("Signed in")
        click("Sign out")
        awaitText("Signed out")
        // Signing out must delete the auth file, not just empty it.
        assertTrue(!codexAuth.exists())
        click("Back")
        click("OpenCode")
        click("Android setup")
        // Waits for Codex's version 0.177.3 so the setup page has loaded Codex's section before
        // the key is typed.
        awaitText("0.177.3")
        type("OpenAI API key", "sk-after-sign-out")
        click("Submit")
        awaitText("Signed in")
        assertTrue(codexAuth.readText().contains("sk-after-sign-out"))
    }

    /** Claude Code in the runtime, not signed in. */
    private fun withClaude(block: () -> Unit) {
        app.preferenceStore().prefs.edit().putBoolean(ONBOARDING_COMPLETED, true).apply()
        val installer = app.localRuntimeInstaller
        installer.writeMetadata(LocalRuntimeMetadata("1.0.0", 4096, setOf(Agent.CLAUDE_CODE)))
        AgentClis.installClaude(installer.rootfsDir)
        // Creates empty files at bin/sh and usr/bin/env in the rootfs, creating their parent
        // directories first; only their existence is set up here.
        listOf("bin/sh", "usr/bin/env").forEach { File(installer.rootfsDir, it).apply { parentFile.mkdirs(); createNewFile() } }
        // The package as apk records it, where the page reads the installed version.
        File(installer.rootfsDir, "lib/apk/db/installed").apply { parentFile.mkdirs() }
            .writeText("P:claude-code\nV:${AgentClis.CLAUDE_CODE_VERSION}-r0\n\n")
        ActivityScenario.launch(MainActivity::class.java).use { block() }
    }

    @Test
    fun aWrongClaudeCodeShowsTheClisAnswer() = withClaude {
        openAgentPage("Claude Code")
        click("Sign in")
        // The sign-in first shows the CLI's authorize link, and only then the field for the
        // browser's code.
        awaitText("https://claude.ai/oauth/authorize")
        type("Code from the browser", "not-the-code")
        click("Submit")
        // Allows 90 s because this answer comes from the CLI checking the code.
        awaitText("That doesn't look like the full code", 90_000)
        // The page is expected to keep its progress bar even after the CLI's error has appeared.
        assertVerifying()
    }

    @Test
    fun androidSetupShowsClaudesLinkAndTheClisAnswerToAWrongCode() = withClaude {
        openAgentPage("OpenCode")
        click("Android setup")
        awaitText(AgentClis.CLAUDE_CODE_VERSION)
        // Claude Code's Sign in and Submit come before Codex's.
        compose.onAllNodes(hasText("Sign in"))[0].apply { runCatching { performScrollTo() } }.performClick()
        awaitText("https://claude.ai/oauth/authorize")
        type("Code from the browser", "not-the-code")
        // Index 0 is Claude Code's Submit, as the comment above notes for both buttons.
        compose.onAllNodes(hasText("Submit"))[0].apply { runCatching { performScrollTo() } }.performClick()
        awaitText("That doesn't look like the full code", 90_000)
        assertVerifying()
    }
}
