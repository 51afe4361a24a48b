package app.actions

import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProcessListRefresherTest {
    @get:Rule val temp = TemporaryFolder()

    @Test
    fun refresherListsTheWorkspacesRuntimeProcessesByProjectAndTheSavedStartupCommands() = runBlocking {
        val runtimeDir = temp.root
        File(runtimeDir, "workspace/.and-code").mkdirs()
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
            val job = launch(Dispatchers.Default) { ProcessListRefresher(runtimeDir, processesState, commandsState).run() }
            withTimeout(10_000) { while (commandsState.value.isEmpty()) yield() }
            job.cancel()

            val pids = processes.map { it.pid().toInt() }.toSet()
            val ours = processesState.value.filter { it.pid in pids }
            assertEquals(listOf("api", "web"), ours.map { it.project })
            assertEquals(listOf("perl", "perl"), ours.map { it.name })
            assertEquals("-e sleep 60", ours.first().command)
            assertEquals(listOf("npm start"), commandsState.value)
        } finally {
            processes.forEach { it.destroyForcibly() }
        }
    }
}
