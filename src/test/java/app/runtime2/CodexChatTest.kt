/*
 * Drives the app's chat end to end against the codex-local runtime under Robolectric, then checks
 * what the runs leave on disk, in the thread history and in a schedule's run record. Each test
 * installs codex into the installer's rootfs with the base URL of the model server from
 * TestServers.modelStandIn, writes metadata listing Agent.CODEX, and looks up "codex-local" in the
 * runtime registry. The first test types prompts through ChatDriver and approves a shell command.
 * After the activity closes, it stops the app-server and reads the thread back through a second
 * SessionHolder. The second test calls ScheduleExecutionService.launchSession directly with a
 * ScheduleStore that keeps runs in a list. In both tests, the expected replies are the prompt's
 * words in reverse order.
 */
package app.runtime2

import android.content.Context
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.agent.Agent
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.passTime
import com.dalvaro.andcode.ONBOARDING_COMPLETED
import com.dalvaro.andcode.core.api.TestServers
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Rule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import com.dalvaro.andcode.feature.schedule.ScheduleExecutionService
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import model.RunStatus
import model.ScheduleRun
import model.ScheduleSpec
import model.ScheduleStore
import scheduling.SessionActivityTracker
import scheduling.SessionFinished
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** The Codex backend from MainActivity's chat: the real `codex app-server` through the proot stand-in, its model the stand-in. */
@OptIn(ExperimentalCoroutinesApi::class, ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp") // a tall screen: the transcript's rows all stay composed
class CodexChatTest {
    /**
     * The rule is empty because ActivityScenario launches MainActivity itself. With a
     * StandardTestDispatcher, queued coroutines run only when the test scheduler is advanced.
     */
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    /**
     * The 60_000 bound is passed to ChatDriver. On each wait, the lambda receives a description of
     * what is awaited, dumps the UI tree and runtime files, and returns the description unchanged.
     */
    private val chat = ChatDriver(compose, 60_000) { what -> dump("waiting: $what"); what }

    private fun dump(label: String) {
        // printToString(Int.MAX_VALUE) prints the whole unmerged tree, at every depth.
        println("==== $label\n" + compose.onAllNodes(isRoot(), useUnmergedTree = true).printToString(Int.MAX_VALUE))
        val app = ApplicationProvider.getApplicationContext<Context>()
        // Every file under the runtime directory is printed with its path, its length and at most
        // its first 1500 characters. Any path containing "rootfs" is skipped, so the extracted
        // file system is left out.
        File(app.filesDir, "runtime").walk().filter { it.isFile && !it.path.contains("rootfs") }.forEach { println("-- " + it.path + " " + it.length() + ": " + it.readText().take(1500)) }
    }

    @Test
    fun aPromptGetsItsReplyACommandIsApprovedAndTheThreadIsReadBack() {
        // The cast gives access to preferenceStore, localRuntimeInstaller and runtimeRegistry.
        val app = ApplicationProvider.getApplicationContext<Context>() as AndCodeApplication
        // Onboarding is marked as done before launch, so the activity starts with that flag
        // already set.
        app.preferenceStore().prefs.edit().putBoolean(ONBOARDING_COMPLETED, true).apply()
        // use closes the model server when the block ends, after the thread has been read back.
        TestServers.modelStandIn().use { model ->
            TestServers.installCodex(app.localRuntimeInstaller.rootfsDir, model.baseUrl)
            // The metadata's second field is the port; its agent set holds CODEX, so the registry
            // can offer codex-local.
            app.localRuntimeInstaller.writeMetadata(LocalRuntimeMetadata("1.0.0", 4096, setOf(Agent.CODEX)))
            // The cast to SessionHolder exposes processManager, workspaceFiles and listSessions
            // for the read-back below.
            val codex = app.runtimeRegistry().findRuntime("codex-local") as SessionHolder
            ActivityScenario.launch(MainActivity::class.java).use {
                // With auto-advance off, the compose clock moves only through passTime and
                // ChatDriver's waits, which keeps every step deterministic.
                compose.mainClock.autoAdvance = false
                chat.chooseRuntime("Codex")
                compose.passTime(500)
                chat.send("one two three")
                chat.awaitText("three two one")
                // Stop vanishing marks the end of the turn; the next prompt must not be sent while
                // a turn is still running.
                chat.awaitGone("Stop")
                // $((6*7)) is shell arithmetic. Seeing "codex-ran-42" proves a shell ran the
                // command, rather than the prompt text being echoed back.
                chat.send("run: touch made-by-codex && echo codex-ran-$((6*7))")
                chat.awaitText("Allow once")
                // A command turn halts on an approval prompt; nothing runs until "Allow once" is
                // clicked.
                chat.click("Allow once")
                chat.awaitText("codex-ran-42")
                chat.awaitGone("Stop")
            }
            // The file is created under the runtime directory's workspace folder, which is where
            // the approved command ran.
            assertTrue(File(app.localRuntimeInstaller.runtimeDir, "workspace/made-by-codex").exists())
            // The thread list (thread/list) holds the chat, and a new app-server gives its history back (thread/read)
            // to the backend the app builds on its next start.
            runBlocking {
                // single() asserts that both prompts landed in one thread.
                val thread = codex.listSessions(null).single()
                // Stopping the process makes the next SessionHolder start a new app-server, as the
                // app would on its next start.
                codex.processManager.stopProcess(null)
                // The new holder shares the process manager and workspace files but has none of
                // the first holder's in-memory state.
                val texts = SessionHolder(codex.processManager, codex.workspaceFiles).getSessionMessages(thread.id)
                    .map { message -> message.parts.joinToString("") { it.text.orEmpty() }.trim() }
                // containsAll lets the command turn's messages be present too; the list is printed
                // on failure.
                assertTrue(texts.toString(), texts.containsAll(listOf("one two three", "three two one")))
            }
        }
    }

    /** A schedule on codex-local, as the scheduling service runs it: its run is recorded with the thread's reply. */
    @Test
    fun aScheduleRunsOnTheAppServerAndRecordsItsRun() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<Context>() as AndCodeApplication
        TestServers.modelStandIn().use { model ->
            TestServers.installCodex(app.localRuntimeInstaller.rootfsDir, model.baseUrl)
            app.localRuntimeInstaller.writeMetadata(LocalRuntimeMetadata("1.0.0", 4096, setOf(Agent.CODEX)))
            // The !! fails the test at once if the registry has no codex-local runtime.
            val codex = app.runtimeRegistry().findRuntime("codex-local")!!
            // Only onCreate runs; launchSession below is given the service directly.
            val service = Robolectric.buildService(ScheduleExecutionService::class.java).create().get()
            val runs = mutableListOf<ScheduleRun>()
            // getSchedule returns null for every id. startRun appends each new run, and
            // updateRunStatus swaps in a copy with the new status and output for the run whose id
            // matches.
            val store = object : ScheduleStore {
                override fun getSchedule(id: String): ScheduleSpec? = null
                override fun startRun(schedule: ScheduleSpec, sessionId: String, runtimeId: String) =
                    ScheduleRun(schedule.id, sessionId, runtimeId).also { runs += it }
                override fun updateRunStatus(id: String, status: RunStatus, output: String?) {
                    runs.replaceAll { if (it.id == id) it.copy(status = status, output = output) else it }
                }
            }
            // The prompt "nightly build check" is expected to come back as "check build nightly".
            val schedule = ScheduleSpec(id = "nightly", name = "Nightly", prompt = "nightly build check", runtimeId = codex.id, directory = "/workspace")
            // withTimeout bounds the whole scheduled session to 90 seconds; past that, the test
            // fails with a timeout exception.
            val outcome = withTimeout(90_000) { ScheduleExecutionService.launchSession(service, codex, schedule, store, false, SessionActivityTracker()) }

            assertEquals(SessionFinished, outcome)
            // single() asserts that exactly one run was started for the schedule.
            val run = runs.single()
            assertEquals("codex-local" to RunStatus.SUCCEEDED, run.runtimeId to run.status)
            // The last text part of the session's last message is the reply recorded for the run.
            assertEquals("check build nightly", codex.loadMessages(run.sessionId).last().parts.last { it.type == "text" }.text?.trim())
        }
    }
}
