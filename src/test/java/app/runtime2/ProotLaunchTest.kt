/*
 * Marks a runtime as installed by creating the rootfs root directory and writing metadata. It then
 * opens a TerminalSession whose initial input prints the working directory, the user id and a
 * product, and exits with code 3. The test idles the main looper while polling until the session
 * reports EXITED or 20 seconds pass. The collected lines serve as assertion messages, so a failure
 * shows the terminal output.
 */
package app.runtime2

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.chat.ui.AppSettingsStore
import app.prefs.PreferenceStore
import app.workspace.TerminalSession
import app.workspace.TerminalStatus
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** A process the app starts through proot (libproot.so of its native library folder): the terminal's shell. */
@RunWith(RobolectricTestRunner::class)
class ProotLaunchTest {
    @Test
    fun theTerminalShellRunsInTheRootfsThroughProot() {
        val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()
        val installer = app.localRuntimeInstaller
        installer.rootfsDir.resolve("root").mkdirs()
        installer.writeMetadata(LocalRuntimeMetadata("1.0.0", 4096))
        // Expected output: /workspace as the working directory, uid 0 inside the rootfs, and 6 * 7
        // evaluated by the shell as 42.
        val vm = TerminalSession(app.terminalSessions, AppSettingsStore(PreferenceStore(app)), null, "echo \"in \$PWD as \$(id -u): \$((6 * 7))\"; exit 3\n")

        vm.open(80, 24)
        val deadline = System.currentTimeMillis() + 20_000
        while (vm.state.value.status != TerminalStatus.EXITED && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // One more idle delivers any state posted after the exit was seen.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(vm.state.value.lines.toString(), 3, vm.state.value.exitCode)
        assertTrue(vm.state.value.lines.toString(), vm.state.value.lines.any { "in /workspace as 0: 42" in it })
        // Opening the terminal also leaves a workspace/.andcode/terminal directory under the
        // runtime dir.
        assertTrue(File(installer.runtimeDir, "workspace/.andcode/terminal").isDirectory)
    }
}
