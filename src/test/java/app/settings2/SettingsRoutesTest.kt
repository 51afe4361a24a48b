/*
 * Drives the settings2 navigation routes under Robolectric inside a real NavHost and checks what
 * each screen shows and where its buttons lead. The show function wires the legal, agent,
 * terminal, guest browser and server info routes from a chosen start. The showSettings function
 * wires the main settings page together with two pages it opens. Both store the NavHostController
 * in nav, so a test can jump to a route through runOnUiThread and read the back stack. The
 * assertions read the application's repositories and preferences, so they check what the screens
 * wrote and not only what they drew.
 */
package app.settings2

import android.content.ClipboardManager
import androidx.activity.ComponentActivity
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.rememberDrawerState
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.hasSetTextAction
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.chat.ChatStateAction
import app.chat2.FlagProvider
import app.chat2.MessageAction
import app.launch.LaunchAction
import app.runtime2.ProcessTerminalSession
import app.settings.ProviderAuthViewModel2
import app.workspace.StateAction
import org.koin.core.context.GlobalContext
import app.terminal.TerminalSessionManager
import app.ui.LambdaViewModelFactory
import app.workspace.TerminalSession
import com.dalvaro.andcode.AndCodeApplication
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The settings2 routes as AppNavGraphBuilder builds them, in a NavHost. */
@RunWith(RobolectricTestRunner::class)
class SettingsRoutesTest {
    /**
     * The activity rule gives a real ComponentActivity. The terminal and settings tests reach its
     * view model store, clipboard and application through compose.activity.
     */
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * Holds the terminal test's project folder and the shell's size file. JUnit deletes it after
     * each test.
     */
    @get:Rule val folder = TemporaryFolder()

    /**
     * Set during composition by show or showSettings. Because it is lateinit, reading it before
     * setContent has run throws.
     */
    private lateinit var nav: NavHostController
    /**
     * A getter rather than a stored value, because the activity only exists once the rule has
     * started it.
     */
    private val app get() = compose.activity.application as AndCodeApplication

    /**
     * The route objects arrive as Any, and the cast gives them the content type that composable
     * expects. The cast is unchecked for the parameter types, so a mismatch only shows when the
     * route is composed.
     */
    @Suppress("UNCHECKED_CAST")
    private fun route(content: Any) = content as @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit

    /**
     * Each call replaces the whole content. The compose rule allows one setContent per test, so
     * every test calls show or showSettings exactly once.
     */
    private fun show(start: String) = compose.setContent {
        val navigator = rememberNavController().also { nav = it }
        NavHost(navigator, start) {
            composable("settings-legal", content = route(ScreenLambda(navigator, 0)))
            composable("settings-legal-document/{docId}", content = route(ScreenLambda(navigator, 1)))
            composable("settings-agents", content = route(ScreenLambda(navigator, 2)))
            composable("settings-agent-codex") { SettingsRouteContent(LocalContext.current, navigator, 0)(this, it) }
            // The terminal's session lives in the activity, where the test put one over a local shell.
            composable("terminal?directory={directory}&command={command}") { entry ->
                CompositionLocalProvider(LocalViewModelStoreOwner provides compose.activity) {
                    route(TerminalRouteContent(app, navigator, 0))(this, entry)
                }
            }
            composable("guest-browser?url={url}", content = route(TerminalRouteContent(app, navigator, 1)))
            composable("settings-server-info", content = route(AgentSelectionScreen(app.mcpRepository, navigator, 3)))
        }
    }

    @Test
    fun theLegalListOpensADocumentTheAgentPickerOpensCodexSettingsAndServerInfoListsTheBackends() {
        // Clicking a title replaces the list with the document, so "Terms of use" disappears and
        // the route argument carries the document's id.
        show("settings-legal")
        compose.onNodeWithText("Privacy policy").performClick()
        compose.onNodeWithText("Terms of use").assertDoesNotExist()
        assertEquals("PRIVACY_POLICY", nav.currentBackStackEntry?.arguments?.getString("docId"))
        // Back pops the document and returns to the list.
        compose.onNodeWithText("Back").performClick()
        compose.onNodeWithText("Terms of use").assertIsDisplayed()

        // Navigation has to run on the UI thread, so the test goes through runOnUiThread instead
        // of calling navigate directly.
        compose.runOnUiThread { nav.navigate("settings-agents") }
        compose.onNodeWithText("Codex").performClick()
        // In a fresh test environment Codex is not installed, so its page offers Install.
        compose.onNodeWithText("Not installed").assertIsDisplayed()
        compose.onNodeWithText("Install").assertIsDisplayed()

        compose.runOnUiThread { nav.navigate("settings-server-info") }
        // Matches the first runtime's display name as a substring, because the row may hold more
        // text than the name alone.
        compose.onNodeWithText(app.mcpRepository.runtimes.value.first().displayName, substring = true).assertIsDisplayed()
        // Back pops the server info route and leaves the Codex page, which still shows Install.
        compose.onNodeWithText("Back").performClick()
        compose.onNodeWithText("Install").assertIsDisplayed()
    }

    @Test
    fun theTerminalRouteRunsTheTypedCommandInTheShell() {
        // The folder the shell starts in. The route passes its path as the directory argument.
        val directory = folder.newFolder("project")
        // The factory starts a real /bin/sh for each request in the request's start directory,
        // which must be set because it is dereferenced with !!. stdbuf -o0 stops tr from buffering
        // its output into the pipe, so each line reaches the inner shell at once.
        // redirectErrorStream merges stderr, where an interactive sh writes its prompt and errors,
        // into the stream the screen reads.
        val manager = TerminalSessionManager(folder.root, { null }) { _, request ->
            // With no tty to turn the sent CR into a newline, tr stands in for the line discipline.
            val shell = ProcessBuilder("/bin/sh", "-c", "stdbuf -o0 tr '\\r' '\\n' | /bin/sh -i")
                .directory(File(request.startDirectory!!)).redirectErrorStream(true).start()
            ProcessTerminalSession(shell, File(folder.root, "t.size"), null)
        }
        // The view model goes into the activity's store under the key "terminal". The terminal
        // route is given that same store as its LocalViewModelStoreOwner, so the screen and the
        // test share one TerminalSession.
        val session = ViewModelProvider(compose.activity, LambdaViewModelFactory { TerminalSession(manager, app.settings(), directory.path, null) })["terminal", TerminalSession::class.java]
        show("settings-agents")
        // Opens the terminal route for the project folder with no command, on top of the agents
        // page.
        compose.runOnUiThread { nav.navigate(terminalRoute(directory.path, null)) }

        // The shell expands $((6*7)) to 42. So "typed-42" can only come from the shell's output,
        // never from the typed text, which still holds the dollar expression.
        compose.onNode(hasSetTextAction()).performTextInput("echo typed-\$((6*7))")
        // The screen opens the shell when it shows; Send waits for it to be connected.
        compose.waitUntil(10_000) { session.session() != null }
        compose.onNodeWithText("Send").performClick()
        // Output arrives asynchronously from the process, so the test polls for up to ten seconds.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("typed-42", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // A long press on a screen line (LazyItemContent) copies that line.
        compose.onAllNodesWithText("typed-42", substring = true)[0].performTouchInput { longClick() }
        // The long press put the line on the system clipboard, which is read back through the
        // activity's ClipboardManager.
        val clip = compose.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip
        // trim and endsWith allow for a prompt or padding around the echoed word on the copied
        // line. A null clip gives null, which fails the comparison with true.
        assertEquals(true, clip?.getItemAt(0)?.text?.trim()?.endsWith("typed-42"))
    }

    @Test
    fun theGuestBrowserSwitchesAgentControlAndGoesBack() {
        show("settings-agents")
        // The URL goes through guestBrowserRoute, and the page shows it verbatim.
        compose.runOnUiThread { nav.navigate(guestBrowserRoute("http://localhost:9/")) }
        compose.onNodeWithText("http://localhost:9/").assertIsDisplayed()
        // The page has a single toggleable node, the agent control switch. Clicking it writes the
        // setting at once, which app.settings() reads back.
        compose.onNode(isToggleable()).performClick()
        assertEquals(true, app.settings().updates.value.guestBrowserAgentControl)
        // Back pops the browser and returns to the agents page it was opened from.
        compose.onNodeWithText("Back").performClick()
        compose.onNodeWithText("Codex").assertIsDisplayed()
    }

    /**
     * Set to true only by the assistant callback handed to SettingsScreenContent.
     */
    private var assistantOpened = false
    /**
     * Lazy, so the lookup in Koin's global container only happens when showSettings first runs.
     */
    private val providers by lazy { GlobalContext.get().get<ProviderAuthViewModel2>() }

    /** The settings page as AppNavGraphBuilder builds it, with two of the pages it opens. */
    private fun showSettings() = compose.setContent {
        val navigator = rememberNavController().also { nav = it }
        // The project repository's state feeds the page. The theme and instructions tests read
        // their results back from it.
        val store = app.projectRepository
        val settingsState = store.state.collectAsState()
        // folderState and exportState are booleans remembered across recompositions and shared
        // with the actions built from them.
        val folderState = remember { mutableStateOf(false) }
        val exportState = remember { mutableStateOf(false) }
        val context = LocalContext.current
        val content = SettingsScreenContent(
            providers, FlagProvider(1, true), StateAction(folderState, 16),
            LaunchAction(null, 21, folderState), ChatStateAction(settingsState, 5), store, "1.2.3",
            MessageAction(null, rememberCoroutineScope(), rememberDrawerState(DrawerValue.Closed), 0), { assistantOpened = true }, navigator,
            context, StateAction(exportState, 17),
        )
        // "settings" is the start destination. The other two routes are the ones the tested rows
        // open.
        NavHost(navigator, "settings") {
            composable("settings", content = route(content))
            composable("settings-agents", content = route(ScreenLambda(navigator, 2)))
            composable("settings-agent-instructions") { ProjectRouteContent(ChatStateAction(settingsState, 5), store, navigator, 0)(this, it) }
        }
    }

    @Test
    fun theSettingsPageShowsItsSixSectionCards() {
        showSettings()
        // onFirst picks one node when a title appears more than once. performScrollTo brings cards
        // below the fold into view before the displayed check.
        for (title in listOf("Nimbus", "Font", "Web", "History", "Router", "General")) {
            compose.onAllNodesWithText(title).onFirst().performScrollTo().assertIsDisplayed()
        }
        // The first card's row (dispatch2.ActionHandler kind 29) opens the assistant settings.
        compose.onNodeWithText("Default assistant app").performScrollTo().performClick()
        assertEquals(true, assistantOpened)
    }

    @Test
    fun theSettingsPageSetsTheThemeAndOpensTheAgentPicker() {
        showSettings()
        // The appearance card's theme row opens its picker.
        compose.onNodeWithText("Theme").performScrollTo().performClick()
        // Choosing "light" writes the theme into the repository state immediately.
        compose.onNodeWithText("light").performClick()
        assertEquals("light", app.projectRepository.state.value.theme)
        compose.onNodeWithText("Close").performClick()
        // After Close dismisses the picker, the Agent row navigates to settings-agents, where the
        // Codex entry shows.
        compose.onNodeWithText("Agent").performScrollTo().performClick()
        compose.onNodeWithText("Codex").assertIsDisplayed()
    }

    @Test
    fun theAgentInstructionsPageSavesTheTypedInstructions() {
        showSettings()
        compose.onNodeWithText("Agent instructions").performScrollTo().performClick()
        // The page has one editable field, found by its set-text action.
        compose.onNode(hasSetTextAction()).performTextInput("Answer in English.")
        compose.onNodeWithText("Save").performClick()
        assertEquals("Answer in English.", app.projectRepository.state.value.agentInstructions)
        // Saving also writes the text to SharedPreferences under "agent_instructions", so it
        // outlives the in-memory state.
        assertEquals("Answer in English.", app.preferenceStore().prefs.getString("agent_instructions", null))
    }
}
