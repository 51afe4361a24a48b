/*
 * Runs a real /bin/sh behind ProcessTerminalSession and checks what reaches a 20 by 5
 * TerminalBuffer. It also checks the exit code on the state flow, the size written to the size
 * file, and that close runs its callback only once. A second test starts a background sleep from
 * the shell and checks that close kills it. A third feeds escape sequences straight into a buffer.
 */
package app.runtime2

import app.terminal.TerminalBuffer
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowProcess
import java.io.File

/** The interactive terminal's session over a local shell: input, output into the emulator, resize file, exit code, close. */
@RunWith(RobolectricTestRunner::class)
class ProcessTerminalSessionTest {
    @get:Rule val folder = TemporaryFolder()

    @Test
    fun shellOutputReachesTheEmulatorAndTheExitCodeIsPublished() = runBlocking {
        val sizeFile = folder.newFile("terminal.size")
        // Counts callback runs, so the second close can be shown to do nothing.
        var closed = 0
        val process = ProcessBuilder("/bin/sh").redirectErrorStream(true).start()
        val session = ProcessTerminalSession(process, sizeFile) { closed++ }
        val buffer = TerminalBuffer(20, 5)

        session.resize(100, 30)
        // The shell prints ESC[?2004h, which enables bracketed paste, then one, CRLF and two. A
        // bare CR returns to column 0, so T overwrites t, and the final newline leaves the cursor
        // on row index 2 with an empty third line.
        session.write("printf '\\033[?2004hone\\r\\ntwo\\rT\\n'\n")
        session.sendText("exit 3\n")
        withTimeout(10_000) {
            session.output.collect { buffer.publish(it) }
            assertEquals(3, session.state.filterNotNull().first())
            // The resize is written on the session's scheduler thread, which may run after the shell exits.
            while (sizeFile.length() == 0L) delay(10)
        }

        assertEquals(listOf("one", "Two", ""), buffer.text())
        assertEquals(2, buffer.cursorY)
        assertTrue(buffer.bracketedPasteMode)
        // resize(100, 30) is written as rows, then columns.
        assertEquals("30 100\n", sizeFile.readText())
        session.close()
        session.close()
        assertEquals(1, closed)
    }

    @Test
    fun closingTheTerminalKillsTheProgramsTheShellStarted() {
        val pidFile = File(folder.root, "child.pid")
        val session = ProcessTerminalSession(ProcessBuilder("/bin/sh").start(), folder.newFile("terminal.size"), null)
        session.write("sleep 300 & echo \$! > ${pidFile.path}\n")
        val end = System.currentTimeMillis() + 10_000
        while (pidFile.readTextOrEmpty().isBlank() && System.currentTimeMillis() < end) Thread.sleep(20)
        val child = pidFile.readText().trim().toInt()
        try {
            session.close()
            while (!ShadowProcess.wasKilled(child) && System.currentTimeMillis() < end) Thread.sleep(20)
            assertTrue(ShadowProcess.wasKilled(child))
        } finally {
            // Forcibly ends the sleep however the test went, so a failed kill leaves no 300-second
            // child behind.
            ProcessHandle.of(child.toLong()).ifPresent { it.destroyForcibly() }
        }
    }

    private fun File.readTextOrEmpty() = if (exists()) readText() else ""

    @Test
    fun aLineFeedOnTheLastRowBelowTheScrollRegionLeavesTheScreenInPlace() {
        val buffer = TerminalBuffer(20, 5)
        // Rows 1 to 3 scroll; the cursor then goes to row 5, under the region.
        buffer.publish("\u001b[1;3r\u001b[5;1Hend\nx")
        assertEquals(listOf("", "", "", "", "endx"), buffer.text())
        assertEquals(4, buffer.cursorY)
    }
}
