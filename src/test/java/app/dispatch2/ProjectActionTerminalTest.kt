/*
 * Builds ProjectActionsViewModel with stub lookups, a dispatch that always reports exit code 0,
 * and a RuntimeWork whose file read yields a single interactive action. Loading and running that
 * action has to leave a terminal request in the UI state. AnalyticsReportAction then consumes the
 * request: it clears the request and moves a NavHostController to the terminal route. The route's
 * arguments decode back to the directory and the staged command.
 */
package app.dispatch2

import androidx.compose.runtime.mutableStateOf
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import androidx.test.core.app.ApplicationProvider
import app.chat2.AnalyticsReportAction
import app.dispatch.DispatchCoroutine
import app.prefs.PreferenceStore
import app.settings2.RouteUrls
import app.runtime2.ActionResult
import app.runtime2.ActionStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An interactive project action stages a terminal request; the screen's effect consumes it and opens the terminal. */
@RunWith(RobolectricTestRunner::class)
class ProjectActionTerminalTest {
    @Test
    fun interactiveActionOpensTerminalOnce() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val vm = ProjectActionsViewModel(
            { null }, { null }, PreferenceStore(context),
            DispatchCoroutine { _, _, _ -> ActionResult(ActionStatus.ExitedState(0), "", false) },
            object : RuntimeWork {
                // The first element of the pair is null. Only the JSON text carries the action
                // list used here.
                override fun readFiles(directoryPath: String) =
                    null to """{"actions":[{"label":"Shell","command":"bash","interactive":true}]}"""
                // The progress hold has an empty body, so releasing it does nothing.
                override fun startProgress(tag: String) = RuntimeWork.Hold { }
            },
            Dispatchers.Unconfined,
        )
        vm.loadActions("/w")
        // Index 0 is the one action parsed from the JSON above.
        vm.runAction(vm.uiState.value.actions[0], "/w")
        // The !! makes the test fail if running the interactive action staged no terminal request.
        val request = vm.uiState.value.terminalRequest!!

        val nav = NavHostController(context)
        // ComposeNavigator has to be registered before a graph with composable destinations is
        // set.
        nav.navigatorProvider.addNavigator(ComposeNavigator())
        nav.graph = nav.createGraph("home") {
            composable("home") {}
            composable("terminal?directory={directory}&command={command}") {}
        }
        // A snapshot of the current state is passed in, and the effect is invoked with both
        // arguments null.
        AnalyticsReportAction(vm, nav, mutableStateOf(vm.uiState.value), null).invoke(null, null)

        assertNull(vm.uiState.value.terminalRequest)
        val args = nav.currentBackStackEntry!!.arguments!!
        // Both arguments are compared after RouteUrls.decode: the directory against the one given
        // to runAction, and the command against the staged request.
        assertEquals("/w", RouteUrls.decode(args.getString("directory")!!))
        assertEquals(request.command, RouteUrls.decode(args.getString("command")!!))
    }
}
