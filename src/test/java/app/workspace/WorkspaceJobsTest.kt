package app.workspace

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.DocumentsContract
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.chat2.DocumentImporterTest
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.waitUntilOnPhone
import com.dalvaro.andcode.ONBOARDING_COMPLETED
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The workspace jobs from MainActivity through the app's controls, on a project folder of the local runtime's
 * workspace (/workspace/shop, with .and-code/actions.json) and with the local runtime installed (its commands and
 * terminal run through the proot stand-in).
 */
@RunWith(RobolectricTestRunner::class)
class WorkspaceJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<Context>() as AndCodeApplication
    private val workspace get() = File(app.filesDir, "runtime/workspace")
    private val project get() = File(workspace, "shop")

    @Before
    fun installTheRuntimeAndMakeTheProject() {
        app.preferenceStore().prefs.edit().putBoolean(ONBOARDING_COMPLETED, true).commit()
        app.localRuntimeInstaller.rootfsDir.resolve("root").mkdirs()
        app.localRuntimeInstaller.writeMetadata(LocalRuntimeMetadata("1.0.0", 4096))
        File(project, "src").mkdirs()
        File(project, "README.md").writeText("# Shop\n")
        File(project, "src/app.txt").writeText("app\n")
        File(project, ".and-code").mkdirs()
        File(project, ".and-code/actions.json").writeText(
            """{"actions":[{"label":"Build","command":"echo built-${'$'}((6*7)) in ${'$'}PWD"},{"label":"Shell","command":"echo shell-${'$'}((2*21))","interactive":true}]}""",
        )
    }

    private fun dump(tag: String) = println("==== $tag\n" + compose.onAllNodes(isRoot()).printToString(Int.MAX_VALUE))

    private fun text(value: String, substring: Boolean = false): SemanticsNodeInteraction {
        try { compose.waitUntilOnPhone(20_000) { compose.onAllNodesWithText(value, substring).fetchSemanticsNodes().isNotEmpty() } } catch (e: Throwable) { dump(value); throw e }
        return compose.onAllNodesWithText(value, substring).onLast()
    }

    /** ☰ → Settings → the "Router" row (the workspaces route). */
    private fun openWorkspaces() {
        text("☰").performClick()
        text("Settings").performClick()
        text("Router").performScrollTo().performClick()
        text("Add folder")
    }

    /** The workspaces screen's list, scrolled down to the project's row. */
    private fun showTheProjectRow() {
        compose.waitForIdle()
        if (compose.onAllNodesWithText("/workspace/shop").fetchSemanticsNodes().isNotEmpty()) return
        compose.onNode(hasTestTag("workspaces")).performScrollToNode(hasText("/workspace/shop"))
    }

    /** The workspaces screen's picker adds /workspace/shop, and a tap on it opens the workspace page. */
    private fun addAndOpenTheProject() {
        // The chat's backend is the local Claude Code, chosen in the screen's runtimes (below the projects), which
        // serves the runtime's files from the device.
        openWorkspaces()
        compose.onNode(hasTestTag("workspaces")).performScrollToNode(hasText("Claude Code"))
        text("Claude Code").performClick()
        compose.onNode(hasTestTag("workspaces")).performScrollToNode(hasText("Add folder"))
        text("Add folder").performClick()
        text("workspace").performScrollTo().performClick()
        text("shop").performScrollTo().performClick()
        compose.onAllNodesWithText("Add folder").onLast().performClick()
        showTheProjectRow()
        text("/workspace/shop").performClick()
        text("README.md")
    }

    @Test
    fun aProjectIsAddedBrowsedEditedAndRemoved() {
        ActivityScenario.launch(MainActivity::class.java).use {
            addAndOpenTheProject()
            text("src/").performClick()
            text("app.txt")
            text("..").performClick()
            text("README.md").performClick()
            // The code viewer: the file's text, edited and saved to disk.
            compose.onNode(hasSetTextAction()).performTextClearance()
            compose.onNode(hasSetTextAction()).performTextInput("# Shop v2\n")
            text("Save").performClick()
            compose.waitUntilOnPhone(10_000) { File(project, "README.md").readText() == "# Shop v2\n" }
            // A change on disk meanwhile makes the next save a conflict.
            File(project, "README.md").writeText("# Changed elsewhere\n")
            compose.onNode(hasSetTextAction()).performTextInput("more ")
            text("Save").performClick()
            text("The file changed while you were editing it", substring = true)
            assertEquals("# Changed elsewhere\n", File(project, "README.md").readText())
            text("Back").performClick()
            text("Back").performClick()
            showTheProjectRow()
            text("Remove").performClick()
            compose.waitUntilOnPhone(5_000) { compose.onAllNodesWithText("/workspace/shop").fetchSemanticsNodes().isEmpty() }
            assertTrue(project.isDirectory)
        }
        assertFalse("/workspace/shop" in app.preferenceStore().customPaths)
    }

    @Test
    fun aProjectsFilesAreDeletedFromTheWorkspacesScreen() {
        ActivityScenario.launch(MainActivity::class.java).use {
            addAndOpenTheProject()
            text("Back").performClick()
            showTheProjectRow()
            text("Delete").performClick()
            compose.waitUntilOnPhone(10_000) { !project.exists() }
        }
    }

    /** A device folder picked on the workspaces screen is copied into the workspace, listed as a project and opens like one. */
    @Test
    fun aPickedDeviceFolderJoinsTheProjectsAndOpens() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            openWorkspaces()
            compose.onNode(hasTestTag("workspaces")).performScrollToNode(hasText("Claude Code"))
            text("Claude Code").performClick()
            Robolectric.setupContentProvider(DocumentImporterTest.TreeProvider::class.java, "docs")
            val tree = DocumentsContract.buildTreeDocumentUri("docs", "root/")
            for ((id, body) in listOf("root/a.txt" to "alpha", "root/src/b.txt" to "beta")) {
                shadowOf(app.contentResolver).registerInputStream(DocumentsContract.buildDocumentUriUsingTree(tree, id), body.byteInputStream())
            }
            text("Device folder").performClick()
            scenario.onActivity { activity ->
                val pick = shadowOf(activity).nextStartedActivityForResult
                assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.action)
                shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(tree))
            }
            compose.waitUntilOnPhone(10_000) { File(workspace, "My_Project_/src/b.txt").isFile }
            // The list takes the new folder in on the main looper's time.
            compose.waitUntilOnPhone(10_000) {
                runCatching { compose.onNode(hasTestTag("workspaces")).performScrollToNode(hasText("/workspace/My_Project_")) }.isSuccess
            }
            // The pick asks for nothing more: no Choose workspace dialog stands over the list.
            assertTrue(compose.onAllNodesWithText("Provider API key").fetchSemanticsNodes().isEmpty())
            text("/workspace/My_Project_").performClick()
            text("src/").performClick()
            text("b.txt")
        }
    }

    /** The project's actions: trusted by the file's hash before the first runs, one run in the background, one in the terminal; a malformed file is flagged. */
    @Test
    fun projectActionsAreTrustedAndRun() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            addAndOpenTheProject()
            text("Build").performClick()
            text("Trust this project's actions?")
            text("Trust and run").performClick()
            text("built-42 in /workspace/shop", substring = true)
            text("Exited with code 0", substring = true)
            assertTrue(app.preferenceStore().prefs.getStringSet("trusted_project_actions", null)!!.single().startsWith("/workspace/shop:"))
            text("Close").performClick()
            // Trusted now: the interactive one opens the terminal with its command.
            text("Shell").performClick()
            text("shell-42", substring = true)
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

            File(project, ".and-code/actions.json").writeText("""{"actions":[{"label":""" )
            text("Back").performClick()
            showTheProjectRow()
            text("/workspace/shop").performClick()
            text("This project's .and-code/actions.json is malformed.")
        }
    }

    /** The project's terminal runs a typed command; a local server it names opens in the guest browser. */
    @Test
    fun theTerminalRunsATypedCommandAndOpensAPreviewUrl() {
        ActivityScenario.launch(MainActivity::class.java).use {
            addAndOpenTheProject()
            text("Terminal").performClick()
            compose.onNode(hasSetTextAction()).performTextInput("echo typed-\$((6*7)) in \$PWD")
            text("Send").performClick()
            text("typed-42 in /workspace/shop", substring = true)
            compose.onNode(hasSetTextAction()).performTextInput("echo serving on http://localhost:8123/")
            text("Send").performClick()
            text("localhost:8123").performClick()
            // The guest browser: its bar shows the URL beside its agent-control switch.
            text("Agent control")
            text("http://localhost:8123")
        }
    }

    /** The chat's idea picker counts the processes running for the runtime; its notice opens the running-process screen. */
    @Test
    fun theRunningProcessesOpenFromTheChat() {
        val server = ProcessBuilder("perl", "-e", "sleep 60").directory(project).start()
        try {
            ActivityScenario.launch(MainActivity::class.java).use {
                text("proses berjalan", substring = true).performClick()
                text("Proses berjalan")
                text("shop", substring = true)
                text("perl")
            }
        } finally {
            server.destroyForcibly()
        }
    }
}
