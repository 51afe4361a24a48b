/*
 * Shows a single route by placing a RouteContent in a one-destination NavHost. It drives that
 * route with Compose tests against the real application and its Koin-provided ConnectionViewModel.
 * The onboarding test checks that an address with nothing listening shows the health check's error
 * and saves no profile. It also checks that the onboarding callback waits until Get started. The
 * runtime test checks that the status text follows the runtime manager's state flow. It also
 * checks that the terminal-import switch writes both the settings snapshot and the stored
 * preference.
 */
package app.chat2

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import app.runtime.RuntimeReadyEvent
import app.workspace.ConnectionForm
import app.workspace.ConnectionViewModel
import com.dalvaro.andcode.AndCodeApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket

/** Routes of the navigation graph built as AppNavGraphBuilder builds them, shown in a NavHost. */
@RunWith(RobolectricTestRunner::class)
class RouteContentTest {
    @get:Rule
    val compose = createComposeRule()

    private val app = ApplicationProvider.getApplicationContext<android.content.Context>() as AndCodeApplication
    /**
     * Taken from Koin's global container, so the screen and the test share one instance.
     */
    private val claudeManager: ConnectionViewModel = GlobalContext.get().get()

    /**
     * Makes route the start destination, so the screen under test shows without any navigation.
     * content gets the NavController and is then invoked with the composable's receiver and back
     * stack entry.
     */
    private fun show(route: String, content: (androidx.navigation.NavHostController) -> RouteContent) {
        compose.setContent {
            val navController = rememberNavController()
            NavHost(navController, startDestination = route) {
                composable(route) { entry -> content(navController)(this, entry) }
            }
        }
    }

    @Test
    fun onboardingEndsInItsCallbackAndAServerThatDoesNotAnswerIsNotSaved() {
        var done = 0
        // The callback counts its calls, so the test can tell it fired once and only at the end.
        show("onboarding") { RouteContent(app, claudeManager, { done++ }, 0) }

        // A server that does not answer stays unsaved, its failure is shown, and the onboarding goes on.
        val address = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }
        // The address is a port bound and then released, so nothing listens there. Running the
        // same health check directly gives the exact failure text to match on screen.
        val failure = runBlocking { claudeManager.checkHealth(ConnectionForm(baseUrl = address)) }.exceptionOrNull()!!.message!!
        compose.onNodeWithText("Next: connection").performClick()
        compose.onNodeWithText("Server address").performTextInput(address)
        compose.onNodeWithText("Connect").performScrollTo().performClick()
        // Allows up to 10 seconds for the failed connection to show its message.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(failure)).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(0, done)
        // No saved profile has this base URL.
        assertTrue(app.runtimeRegistry().currentProfiles().none { it.baseUrl == address })

        compose.onNodeWithText("Get started").performScrollTo().performClick()
        assertEquals(1, done)
    }

    @Test
    fun runtimeManagementShowsTheRuntimeStatusAndSetsTheTerminalImport() {
        show("local-runtime-management") { RouteContent(app, claudeManager, it, 5) }
        compose.onNodeWithText("Server stopped").assertExists()
        compose.onNodeWithText("The local runtime is not installed.").assertExists()

        // Setting the flow to a ready event with a version and a port changes the status line.
        app.runtimeManager.stateFlow.value = RuntimeReadyEvent("1.19.5", 4096)
        compose.onNodeWithText("Running OpenCode 1.19.5 on port 4096").assertExists()

        compose.onNodeWithText("Import Claude Code sessions started in a terminal").assertExists()
        // onNode fails if more than one node matches, so the switch must be the screen's only
        // toggleable node.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        compose.waitForIdle()
        // The switch updates both the settings updates state and the
        // claude_import_terminal_sessions preference.
        assertTrue(app.settings().updates.value.claudeImportTerminalSessions)
        assertTrue(app.settings().prefs.getBoolean("claude_import_terminal_sessions", false))
    }
}
