/*
 * Runs the file browser, the code viewer's view model and the workspace and viewer screens against
 * a real server process, with the server's work directory as the project. Tests write files
 * straight into that directory and build view models on one ProfileConnection. They then poll the
 * view models' state flows while idling the Robolectric main looper, so that work posted to the
 * main thread can finish. The delete and save cases expect the backend to refuse, and check both
 * the error shown and that the file on disk is unchanged.
 */
package app.workspace

import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.chat.ChatStateAction
import app.chat2.RouteContent
import app.chat2.CodeViewerScreen
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsProperties
import com.dalvaro.andcode.AndCodeApplication
import app.project.ErrorCode
import app.project.ProjectItem
import app.settings2.ActionLambda
import app.project.WorkspaceException
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.ProtocolDetectingOpenCodeApi
import com.dalvaro.andcode.core.api.TestServers
import com.dalvaro.andcode.data.connection.ConnectionProfile
import connection.ProfileConnection
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The file browser and the code viewer over the files of the real OpenCode server's workspace, reached through a profile's backend. */
@RunWith(RobolectricTestRunner::class)
class ServerWorkspaceTest {
    /**
     * Each test instance builds its own profile and connection from the shared server's base URL.
     */
    private val profile = ConnectionProfile(id = "server", name = "Server", baseUrl = server.baseUrl)
    private val connection = ProfileConnection(profile, ProtocolDetectingOpenCodeApi(profile))
    private val app = RuntimeEnvironment.getApplication()

    @get:Rule
    val compose = createComposeRule()

    /**
     * By default the file sits under the work directory, which serves as both root and workspace;
     * tests pass other roots to see which targets can be edited.
     */
    private fun viewModel(filePath: String, root: String? = workDir.path, workspace: String = workDir.path) =
        CodeViewModel(connection, workspace, filePath, root, ResourceHelper(app))

    /**
     * Polls value until busy is false or 30 seconds pass, idling the main looper between reads.
     * One last read is returned either way, so the assertion after it fails on the state actually
     * reached.
     */
    private fun <T> await(value: () -> T, busy: (T) -> Boolean): T {
        val end = System.currentTimeMillis() + 30_000
        while (busy(value()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return value()
    }

    /**
     * Waits for the first load; a state still loading at the deadline is returned as it is.
     */
    private fun CodeViewModel.awaitLoaded(): CodeUiState = await({ uiState.value }) { it.loading }

    @Test
    fun theFileBrowserListsTheProjectFolderAndItsSubfolders() {
        File(workDir, "docs").mkdirs()
        File(workDir, "docs/guide.md").writeText("guide")
        File(workDir, "readme.txt").writeText("hello")
        val browser = FileBrowserViewModel(connection, ProjectItem(workDir.path, "work", workDir.path), showHidden = false)

        // Waits out both the first load and any refresh. Other tests in the class write into the
        // same directory, so only these two names are required.
        val listed = await({ browser.state.value }) { it.loading || it.refreshing }
        assertNull(listed.error)
        assertEquals(workDir.path, listed.path)
        assertEquals(true, listed.items.map { it.name }.containsAll(listOf("docs", "readme.txt")))

        browser.navigate(File(workDir, "docs").path)
        val docs = await({ browser.state.value }) { it.loading }
        assertEquals(listOf("guide.md"), docs.items.map { it.name })
        assertNull(runBlocking { browser.resolveFile(docs.items.single()) })
        // The assertion after this action expects the browser back at the project folder.
        ActionLambda(browser, 3)()
        assertEquals(workDir.path, await({ browser.state.value }) { it.loading }.path)

        // This backend deletes no files: the browser keeps the file and shows why.
        runBlocking { browser.deleteFile(docs.path, docs.items.single()) }
        assertEquals("file delete", browser.state.value.error)
        assertEquals(true, File(workDir, "docs/guide.md").exists())
    }

    @Test
    fun opensReloadsAndReportsAFailedSave() {
        val file = File(workDir, "notes.txt").apply { writeText("first line") }
        val vm = viewModel("notes.txt")
        val opened = vm.awaitLoaded()
        assertNull(opened.error)
        assertEquals("first line", opened.content)
        // pathInfo splits the file into an editable root and a path relative to it; with the
        // default root that is the work directory and the bare file name.
        assertEquals(EditTarget(workDir.path, "notes.txt"), vm.pathInfo)

        // The editor's discard action reloads the file as it is on disk now.
        file.writeText("second")
        // Setting state directly marks unsaved content, so the wait below can tell when the reload
        // has replaced it.
        vm.state.value = vm.uiState.value.copy(content = "unsaved")
        ActionLambda(vm, 9)()
        val reloaded = await({ vm.uiState.value }) { it.content == "unsaved" }
        assertEquals("second", reloaded.content)
        assertEquals(false, reloaded.closed)

        // This backend has no file writes: the save fails, and the viewer says so once more.
        vm.state.value = vm.uiState.value.copy(content = "edited")
        ActionLambda(vm, 8)()
        // The wait ends once saving turns false. The error is the generic message, its version
        // counter reaches 1, and the edited text stays in memory while the file keeps the reloaded
        // text.
        val failed = await({ vm.uiState.value }) { it.saving }
        assertEquals(app.getString(R.string.code_error_generic), failed.communicationError)
        assertEquals(1, failed.communicationErrorVersion)
        assertEquals("edited", failed.content)
        assertEquals("second", file.readText())
    }

    @Test
    fun editsOnlyFilesBelowARealRootAndNamesTheReason() {
        // With the work directory's parent as root, the relative path gains the work directory's
        // own name: src/a.kt becomes work/src/a.kt.
        val vm = viewModel("src/a.kt", root = File(workDir.path).parent)
        assertEquals(EditTarget(File(workDir.path).parent!!, "work/src/a.kt"), vm.pathInfo)
        // A filesystem root, a path that climbs out with .., and a root that does not contain the
        // workspace each give no edit target.
        assertNull(viewModel("a.kt", root = "/").pathInfo)
        assertNull(viewModel("../a.kt").pathInfo)
        assertNull(viewModel("a.kt", root = "/elsewhere").pathInfo)

        // The conflict message is expected to carry 256 as its format argument, while the binary
        // message takes none.
        assertEquals(app.getString(R.string.code_error_conflict, 256L),
            vm.errorMessageFor(WorkspaceException(ErrorCode.CHANGED_ON_DISK, "changed", null)))
        assertEquals(app.getString(R.string.code_error_binary),
            vm.errorMessageFor(WorkspaceException(ErrorCode.BINARY, "binary", null)))
    }

    @Test
    fun theWorkspacePageOpensAFileInTheCodeViewer() {
        File(workDir, "viewer.txt").writeText("shown in the viewer")
        val application = app as AndCodeApplication
        // The connection is registered with the application before composing, since the
        // code-viewer route is given the application and a runtimeId in its path rather than the
        // connection.
        application.runtimeRegistry().connect(connection)
        // The graph's holders: the selected workspace and the current session, read through its wrappers.
        val selectedWorkspace = mutableStateOf<Any?>(ProjectItem(workDir.path, "work", workDir.path))
        val currentSession = mutableStateOf<Any?>(connection)
        // With only these two destinations, the file's text can only appear if clicking the file
        // navigates to the code-viewer pattern.
        compose.setContent {
            val navController = rememberNavController()
            NavHost(navController, startDestination = "workspace-detail") {
                composable("workspace-detail") {
                    RouteContent(StateAction(selectedWorkspace, 14), ChatStateAction(currentSession, 2), navController, 6)(this, it)
                }
                composable("code-viewer/{runtimeId}/{workspacePath}/{filePath}") {
                    RouteContent(navController, StateAction(selectedWorkspace, 14), application)(this, it)
                }
            }
        }
        // Each wait allows 30 seconds because both the listing and the file read go to the server
        // process.
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("viewer.txt")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("viewer.txt").performClick()
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("shown in the viewer")).fetchSemanticsNodes().isNotEmpty() }
        // The viewer's title joins the workspace name and the file name with a middle dot.
        compose.onNodeWithText("work · viewer.txt").assertExists()
    }

    @Test
    fun aReadOnlyFileIsDrawnLineByLineInTheSyntaxThemeTheSettingsName() {
        File(workDir, "themed.kt").writeText("// note\nval x = 1")
        // No root: the file can't be edited, so the viewer draws its lines.
        val vm = viewModel("themed.kt", root = null)
        vm.awaitLoaded()
        // The last argument names the syntax theme; the assertion reads the colour from the single
        // span on the first line's text node.
        compose.setContent { CodeViewerScreen(null, "themed.kt", vm, rememberNavController(), "monokai") }
        val comment = compose.onNodeWithText("// note").fetchSemanticsNode().config[SemanticsProperties.Text].single()
        // Monokai's comment colour, not one-dark's.
        assertEquals(Color(0xFF75715E), comment.spanStyles.single().item.color)
    }

    companion object {
        /**
         * A class rule wraps all the tests of the class once, so the getters below give every test
         * the same server and work directory.
         */
        @get:ClassRule
        @JvmStatic
        val openCode = TestServers.RealOpenCode()
        private val model get() = openCode.model
        private val server get() = openCode.server
        private val workDir get() = openCode.workDir
    }
}
