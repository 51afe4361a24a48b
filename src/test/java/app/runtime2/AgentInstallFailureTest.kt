/*
 * Checks that two failing agent installs show their failure on the agent's settings page, in the
 * real activity under Robolectric. Each test goes through onSettingsPage, which composes
 * MainNavHost, jumps straight to the agent's settings route, presses Install and then runs the
 * test's check while the activity is still open. The Claude Code case prepares runtime metadata
 * and an empty root directory, while the Codex case prepares nothing, so the two installs fail at
 * different stages.
 */
package app.runtime2

import com.dalvaro.andcode.waitUntilOnPhone
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.MainNavHost
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** An agent install that fails shows its failure on the agent's settings page (Install pressed there). */
@RunWith(RobolectricTestRunner::class)
class AgentInstallFailureTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<android.content.Context>() as AndCodeApplication

    private fun onSettingsPage(route: String, check: () -> Unit) {
        // The check runs inside use, so the scenario stays open until every assertion in it has
        // finished.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            var nav: NavHostController? = null
            // The nav controller is captured from inside composition because only the composable
            // can create it.
            scenario.onActivity { activity -> activity.setContent { MainNavHost(activity, rememberNavController().also { nav = it }) } }
            compose.waitForIdle()
            // nav is set only once the content has composed, which the waitForIdle above ensures;
            // navigating any earlier would hit the null assertion.
            scenario.onActivity { nav!!.navigate(route) }
            compose.waitForIdle()
            // Navigating by route skips the menus, so Install here is the only node with that
            // text.
            compose.onNodeWithText("Install").performClick()
            check()
        }
    }

    @Test
    fun claudeCodesFailedApkInstallShowsItsLog() {
        // An installed runtime whose rootfs holds no package manager.
        File(app.localRuntimeInstaller.rootfsDir, "root").mkdirs()
        app.localRuntimeInstaller.writeMetadata(LocalRuntimeMetadata("1.0.0", 4096))
        onSettingsPage("settings-agent-claude") {
            // Waits on the failure heading first, since the apk error line below is asserted only
            // after the heading has shown.
            compose.waitUntilOnPhone(30_000) { compose.onAllNodes(hasText("Installing the development tools failed", substring = true)).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("apk: not found", substring = true).assertExists()
        }
    }

    @Test
    fun codexsFailedInstallShowsWhy() = onSettingsPage("settings-agent-codex") {
        // No runtime is installed, so the install must bring it first, which fails here.
        compose.waitUntilOnPhone(30_000) { app.codexAgent().uiState.value.install is InstallFailed }
        // The expected text is read from the Codex controller's own state, so this holds whatever
        // the failure says, but its message must be non-null.
        compose.onNodeWithText((app.codexAgent().uiState.value.install as InstallFailed).message!!).assertExists()
    }
}
