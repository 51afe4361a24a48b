package app.runtime2

import com.dalvaro.andcode.passTime
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.MainNavHost
import com.dalvaro.andcode.core.api.TestServers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import com.dalvaro.andcode.stopRuntimeOf
import com.dalvaro.andcode.useThisMachinesAbi
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Claude Code's Install on its settings page: `apk add claude-code` in the runtime's rootfs (the apk stand-in) puts the CLI in place. */
@RunWith(RobolectricTestRunner::class)
class ClaudeCodeInstallTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<android.content.Context>() as AndCodeApplication

    @After
    fun stopRuntime() {
        stopRuntimeOf(app)
    }

    @Test
    fun installPutsTheCliInTheRootfsAndThePageShowsItInstalled() {
        // The runtime as the release host stand-in serves it, installed by the app's own installer.
        useThisMachinesAbi()
        TestServers.runtimeReleases().use { releases ->
            System.setProperty("andcode.runtime.releases", releases.baseUrl)
            try {
                runBlocking { LinuxEnvironment.install(app.localRuntimeInstaller, emptySet(), false) { _, _ -> } }
            } finally {
                System.clearProperty("andcode.runtime.releases")
            }
        }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            var nav: NavHostController? = null
            scenario.onActivity { activity -> activity.setContent { MainNavHost(activity, rememberNavController().also { nav = it }) } }
            compose.waitForIdle()
            scenario.onActivity { nav!!.navigate("settings-agent-claude") }
            compose.waitForIdle()
            compose.onNodeWithText("Not installed").assertExists()
            compose.mainClock.autoAdvance = false
            compose.onNodeWithText("Install").performClick()
            compose.passTime(100)
            // The install's progress, then the installed version.
            val progress = SemanticsMatcher.expectValue(SemanticsProperties.ProgressBarRangeInfo, ProgressBarRangeInfo.Indeterminate)
            var progressShown = false
            val end = System.currentTimeMillis() + 60_000
            while (compose.onAllNodes(hasText("Installed: ", substring = true)).fetchSemanticsNodes().isEmpty()) {
                progressShown = progressShown || compose.onAllNodes(progress).fetchSemanticsNodes().isNotEmpty()
                check(System.currentTimeMillis() < end) { "not installed: " + compose.onRoot().printToString() }
                compose.passTime(100)
                Thread.sleep(20)
            }
            assertTrue(progressShown)
            compose.onAllNodes(hasText("Installed: ${AgentClis.CLAUDE_CODE_VERSION}"))[0].assertExists()
        }
        val rootfs = app.localRuntimeInstaller.rootfsDir
        assertTrue(File(rootfs, "usr/bin/claude").canExecute())
        // The package's permission bridge, which the CLI's managed settings name.
        assertTrue(File(rootfs, "usr/lib/claude-code/permission-bridge.js").canExecute() && File(rootfs, "etc/claude-code/managed-settings.json").isFile)
        assertTrue(File(app.filesDir, "runtime/logs/development-tools.log").readText().contains("Installing claude-code (${AgentClis.CLAUDE_CODE_VERSION}-r0)"))
        assertEquals(listOf("claude-code"), File(rootfs, "var/lib/apk/world").readLines())
    }
}
