package app.workspace

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.chat.ui.AppSettingsStore
import app.prefs.PreferenceStore
import app.runtime2.ProcessTerminalSession
import app.runtime2.ProviderException
import app.server.ServerInfo
import app.terminal.TerminalSessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The terminal screen's session over a local shell (the launcher stands where proot starts it). */
@RunWith(RobolectricTestRunner::class)
class TerminalSessionTest {
    @get:Rule val folder = TemporaryFolder()

    private val settings = AppSettingsStore(PreferenceStore(ApplicationProvider.getApplicationContext()))

    private fun awaitStatus(vm: TerminalSession, status: TerminalStatus) {
        val deadline = System.currentTimeMillis() + 10_000
        while (vm.state.value.status != status && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(status, vm.state.value.status)
    }

    @Test
    fun runsTheCommandInTheDirectoryAfterTheFirstOutputAndEndsWithTheExitCode() {
        val directory = folder.newFolder("project")
        val manager = TerminalSessionManager(folder.root, { null }) { _, request ->
            val shell = ProcessBuilder("/bin/sh", "-i").directory(File(request.startDirectory!!)).redirectErrorStream(true).start()
            ProcessTerminalSession(shell, File(folder.root, "t.size"), null)
        }
        // Without a tty the shell does not turn the sent CR into a newline, so the command ends its own line.
        val command = "printf 'in %s\\nListening on http://localhost:5173/\\n' \"\$PWD\"; exit 3\n"
        val vm = TerminalSession(manager, settings, directory.path, command)

        vm.open(120, 10)
        awaitStatus(vm, TerminalStatus.EXITED)

        val state = vm.state.value
        assertEquals(3, state.exitCode)
        assertTrue(state.lines.toString(), state.lines.any { "in ${directory.path}" in it })
        assertEquals(listOf(ServerInfo(5173)), state.servers)
    }

    @Test
    fun aMissingRuntimeFailsTheSession() {
        val manager = TerminalSessionManager(folder.root, { null }) { _, _ -> throw ProviderException("The local runtime is not installed") }
        val vm = TerminalSession(manager, settings, null, null)

        vm.open(40, 10)
        awaitStatus(vm, TerminalStatus.FAILED)

        assertEquals(TerminalFailure.RUNTIME_NOT_INSTALLED, vm.state.value.failure)
        assertEquals("The local runtime is not installed", vm.state.value.failureDetail)
    }
}
