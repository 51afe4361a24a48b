package app.settings2

import androidx.test.core.app.ApplicationProvider
import app.runtime.RuntimeStoppedEvent
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The local runtime's diagnostics as the app collects them (LaunchDiagnosticsJob over the app's collector). */
@RunWith(RobolectricTestRunner::class)
class RuntimeDiagnosticsTest {
    private val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()

    @Test
    fun aStoppedRuntimeReportsItsSizeAndLogTailAndRunsNoTool() = runBlocking {
        val logs = File(app.filesDir, "runtime/logs").apply { mkdirs() }
        File(logs, "a.log").writeText("first run\n")
        File(logs, "b.LOG").writeText("x".repeat(5000))
        File(logs, "notes.txt").writeText("not a log")

        val diagnostics = LaunchDiagnosticsJob(app)()

        assertEquals(RuntimeStoppedEvent, diagnostics.status)
        assertEquals(10L + 5000 + 9, diagnostics.runtimeBytes)
        // Both logs joined in name order, of which only the last 4,000 characters are kept.
        assertEquals("x".repeat(4000), diagnostics.logTail)
        assertTrue(diagnostics.tools.isNotEmpty())
        assertTrue(diagnostics.tools.all { !it.available && it.detail == app.getString(R.string.diagnostics_tool_unavailable) })
    }
}
