/*
 * Runs real perl processes in temporary folders to check the process listing. The refresher fills
 * a process state and a startup-command state for a runtime directory. A process's project is the
 * folder under "workspace" it runs in. Startup commands are read from the workspace's JSON file,
 * and blank or missing ones are dropped. The running-process screen stops a process together with
 * its child and bumps a refresh counter.
 */
package app.actions

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowProcess
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProcessListRefresherTest {
    @get:Rule val temp = TemporaryFolder()
    @get:Rule val compose = createComposeRule()

    @Test
    fun refresherListsTheWorkspacesRuntimeProcessesByProjectAndTheSavedStartupCommands() = runBlocking {
        val runtimeDir = temp.root
        File(runtimeDir, "workspace/.and-code").mkdirs()
        // Of the three entries, only "npm start" is kept. The blank command and the entry with no
        // command are dropped.
        File(runtimeDir, "workspace/.and-code/startup-commands.json")
            .writeText("""{"commands":[{"command":"npm start"},{"command":" "},{}]}""")
        // Two script runtimes of two projects, started in the second project first.
        val processes = listOf("web", "api").map { project ->
            val dir = File(runtimeDir, "workspace/$project").apply { mkdirs() }
            ProcessBuilder("perl", "-e", "sleep 60").directory(dir).start()
        }
        try {
            val processesState = mutableStateOf(emptyList<RunningProcess>())
            val commandsState = mutableStateOf(emptyList<String>())
            // The refresher runs until it is cancelled. The test waits until the command list is
            // filled, at most 10 seconds, then stops it.
            val job = launch(Dispatchers.Default) { ProcessListRefresher(runtimeDir, processesState, commandsState).run() }
            withTimeout(10_000) { while (commandsState.value.isEmpty()) yield() }
            job.cancel()

            val pids = processes.map { it.pid().toInt() }.toSet()
            // Other processes on the machine are listed too, so only the two started here are
            // checked.
            val ours = processesState.value.filter { it.pid in pids }
            // "api" comes before "web" although "web" started first.
            assertEquals(listOf("api", "web"), ours.map { it.project })
            assertEquals(listOf("perl", "perl"), ours.map { it.name })
            // The command holds the arguments without the program name.
            assertEquals("-e sleep 60", ours.first().command)
            assertEquals(listOf("npm start"), commandsState.value)
        } finally {
            processes.forEach { it.destroyForcibly() }
        }
    }

    @Test
    fun aProcessInAFolderBesideTheWorkspaceHasNoProject() {
        // "workspace-old" only shares a prefix with "workspace", so its process gets no project.
        val dir = File(temp.root, "workspace-old/web").apply { mkdirs() }
        val process = ProcessBuilder("perl", "-e", "sleep 60").directory(dir).start()
        try {
            val pid = process.pid().toInt()
            val started = System.currentTimeMillis()
            var found = ProcessScanner.listProcesses(temp.root).firstOrNull { it.pid == pid }
            // Polls every 20 ms for up to 10 seconds, until the scanner lists the new process.
            while (found == null && System.currentTimeMillis() - started < 10_000) {
                Thread.sleep(20)
                found = ProcessScanner.listProcesses(temp.root).firstOrNull { it.pid == pid }
            }
            assertEquals("perl", found!!.name)
            assertEquals(null, found.project)
        } finally {
            process.destroyForcibly()
        }
    }

    @Test
    fun runningProcessScreenStopsAProcessWithItsChildren() {
        val dir = File(temp.root, "workspace/web").apply { mkdirs() }
        // perl forks. The child sleeps, and the parent sleeps too once the fork returns a pid.
        val parent = ProcessBuilder("perl", "-e", "fork or sleep 60; sleep 60").directory(dir).start()
        try {
            val started = System.currentTimeMillis()
            // Waits up to 10 seconds for the forked child to appear before reading its pid.
            while (parent.toHandle().children().count() == 0L && System.currentTimeMillis() - started < 10_000) Thread.sleep(20)
            val childPid = parent.toHandle().children().findFirst().get().pid().toInt()
            val parentPid = parent.pid().toInt()
            val processes = mutableStateOf(ProcessScanner.listProcesses(temp.root).filter { it.pid == parentPid })
            val refreshes = mutableIntStateOf(0)
            compose.setContent { AgentScreen(temp.root, {}, processes, refreshes, mutableStateOf(listOf("npm start"))) }
            compose.onNodeWithText("perl").assertExists()
            compose.onNodeWithText("npm start").assertExists()

            // Pressing the stop button kills the child and the parent, removes the row and bumps
            // the refresh counter once.
            compose.onNodeWithText("Hentikan").performClick()
            compose.onNodeWithText("perl").assertDoesNotExist()
            assertTrue(ShadowProcess.wasKilled(childPid) && ShadowProcess.wasKilled(parentPid))
            assertEquals(1, refreshes.intValue)
        } finally {
            // Descendants are killed before the parent. Because the screen's kill was recorded by
            // ShadowProcess, these processes are destroyed here.
            parent.toHandle().descendants().forEach { it.destroyForcibly() }
            parent.destroyForcibly()
        }
    }
}
