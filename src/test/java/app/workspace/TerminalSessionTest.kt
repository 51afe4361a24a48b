/*
 * Opens TerminalSession view models over TerminalSessionManager instances whose launch function is
 * supplied per test. The launch function is one of: a plain sh process, the launcher
 * TaskDispatcher builds over a runtime, a failing provider, a slow first start, or none at all.
 * Each test calls open with columns and rows, then polls the state flow while idling the main
 * looper until the expected status, exit code, output or failure appears. The last test drives the
 * text-field, key-bar and paste bindings and compares the exact bytes the shell received.
 */
package app.workspace

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.chat.ui.AppSettingsStore
import app.prefs.PreferenceStore
import app.runtime2.InstalledRuntime
import app.runtime2.ProcessTerminalSession
import app.runtime2.ProotContext
import app.runtime2.ProviderException
import app.server.ServerInfo
import app.settings2.TerminalFunctionReference
import app.terminal.TerminalBuffer
import app.terminal.TerminalSessionManager
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import terminal.KeyInput

/** The terminal screen's session over a local shell (the launcher stands where proot starts it). */
@RunWith(RobolectricTestRunner::class)
class TerminalSessionTest {
    @get:Rule val folder = TemporaryFolder()

    private val settings = AppSettingsStore(PreferenceStore(ApplicationProvider.getApplicationContext()))

    /**
     * Polls for up to 10 seconds, then idles once more so the last posted update is applied before
     * asserting; a timeout fails with the status actually reached.
     */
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
    fun theAppsLauncherStartsTheShellInProotWithItsSizeFileAndTheFirstSize() {
        val rootfs = folder.newFolder("rootfs")
        val directory = folder.newFolder("project")
        // A stand-in proot: drops its own options up to -w <dir>, then runs the rest in that directory.
        val proot = File(folder.root, "proot").apply {
            // The script shifts arguments until it reaches -w, changes into the argument after it
            // and executes the rest, so the shell runs on the host in the requested directory.
            writeText("#!/bin/sh\nwhile [ \"\$1\" != -w ]; do shift; done\ncd \"\$2\" && shift 2 && exec \"\$@\"\n")
            setExecutable(true)
        }
        val runtime = InstalledRuntime(LocalRuntimeMetadata("1.0.0", 4096), ProotContext(proot, emptyMap()), rootfs, null, null)
        // AndCodeApplication.terminalSessions' launcher, over this runtime.
        val manager = TerminalSessionManager(folder.root, { runtime }) { m, request -> TaskDispatcher(m, 11, request)() as ProcessTerminalSession }
        val vm = TerminalSession(manager, settings, directory.path, "echo \"size \$LINES x \$COLUMNS in \$PWD\"; exit 4\n")

        vm.open(120, 10)
        awaitStatus(vm, TerminalStatus.EXITED)

        assertEquals(4, vm.state.value.exitCode)
        assertTrue(vm.state.value.lines.toString(), vm.state.value.lines.any { "size 10 x 120 in ${directory.path}" in it })
        // Launching also writes a profile script into the rootfs and leaves one live pipe, whose
        // folder is workspace/.andcode/terminal under the temporary folder.
        assertTrue(File(rootfs, "etc/profile.d/andcode-terminal.sh").isFile)
        assertEquals(listOf(File(folder.root, "workspace/.andcode/terminal")), manager.livePipes.map { it.parentFile })
    }

    @Test
    fun aMissingRuntimeFailsTheSession() {
        // The ProviderException should turn into FAILED with RUNTIME_NOT_INSTALLED, keeping its
        // message as the detail.
        val manager = TerminalSessionManager(folder.root, { null }) { _, _ -> throw ProviderException("The local runtime is not installed") }
        val vm = TerminalSession(manager, settings, null, null)

        vm.open(40, 10)
        awaitStatus(vm, TerminalStatus.FAILED)

        assertEquals(TerminalFailure.RUNTIME_NOT_INSTALLED, vm.state.value.failure)
        assertEquals("The local runtime is not installed", vm.state.value.failureDetail)
    }

    @Test
    fun aRestartWhileTheShellStartsKeepsTheNewShellAndClosesTheFirst() {
        // opens counts launches; release holds the first launch until the restart has produced a
        // session; closed records which launches were closed through the close callback.
        val opens = java.util.concurrent.atomic.AtomicInteger()
        val release = java.util.concurrent.CountDownLatch(1)
        val closed = java.util.concurrent.CopyOnWriteArrayList<Int>()
        val manager = TerminalSessionManager(folder.root, { null }) { _, _ ->
            val n = opens.incrementAndGet()
            // The first shell is slow to start: the restart comes meanwhile.
            if (n == 1) release.await()
            ProcessTerminalSession(ProcessBuilder("/bin/sh", "-c", "sleep 30").start(), File(folder.root, "t$n.size")) { closed += n }
        }
        val vm = TerminalSession(manager, settings, null, null)

        vm.open(40, 10)
        // Restarts only once the first launch has entered the launch function and is blocked
        // there.
        while (opens.get() < 1) Thread.sleep(20)
        vm.restart()
        val deadline = System.currentTimeMillis() + 10_000
        // Waits for the second shell to be attached before letting the first finish starting.
        while (vm.session() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // The released first launch returns late and must be closed rather than replace the newer
        // shell, so closed holds only 1 and the status stays RUNNING.
        release.countDown()
        while (closed.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        assertEquals(TerminalStatus.RUNNING, vm.state.value.status)
        assertEquals(listOf(1), closed.toList())
        // Closes the remaining sleep 30 shell so it does not outlive the test.
        vm.session()!!.close()
    }

    @Test
    fun keysAndPastesFromTheKeyBarReachTheShellAfterTheTypedInput() {
        val stdin = File(folder.root, "stdin.bin")
        // cat copies everything written to the shell's stdin into a file, so the test can read the
        // exact bytes sent.
        val shell = ProcessBuilder("/bin/sh", "-c", "cat > '${stdin.path}'").start()
        val vm = TerminalSession(TerminalSessionManager(folder.root, { null }) { _, _ -> error("not opened") }, settings, null, null)
        // The connection and emulator are set directly instead of through open, with bracketed
        // paste on.
        vm.connection = ProcessTerminalSession(shell, File(folder.root, "t.size"), null)
        vm.emulator = TerminalBuffer(40, 10).apply { bracketedPasteMode = true }
        // The terminal route binds these kinds to the session's text field, key bar and paste action.
        fun call(kind: Int, arg: Any) = TerminalFunctionReference(1, vm, TerminalSession::class.java, "k", "", 0, kind).invoke(arg)

        call(0, "ls")
        call(1, KeyInput.TAB)
        call(0, "x")
        call(1, KeyInput.CTRL_C)
        // The expected bytes show the order. TAB is sent after the pending ls, but CTRL_C goes out
        // at once and leaves x pending in currentInput.
        assertEquals("x", vm.state.value.currentInput)
        // With bracketed paste on, the pasted text is wrapped in ESC[200~ and ESC[201~, CR LF
        // becomes LF and the ESC inside is dropped, and the pending x is sent first.
        call(2, "a\r\nb\u001b")
        vm.emulator!!.bracketedPasteMode = false
        // With bracketed paste off, both CR LF and a lone LF become CR: c CR LF d LF e is sent as
        // c CR d CR e.
        call(2, "c\r\nd\ne")

        val expected = "ls\t\u0003x\u001b[200~a\nb\u001b[201~c\rd\re"
        val deadline = System.currentTimeMillis() + 10_000
        // Every expected char is one byte, so the file's length tells when everything has arrived.
        while (stdin.length() < expected.length && System.currentTimeMillis() < deadline) Thread.sleep(20)
        shell.destroy()
        assertEquals(expected, stdin.readText())
        // The input is empty because the first paste sent the pending x.
        assertEquals("", vm.state.value.currentInput)
    }
}
