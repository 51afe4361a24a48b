/*
 * Tests LocalRuntimeManager without launching a runtime process. A ServerSocket bound to a free
 * loopback port gives a port that accepts connections, and defaultPortProbe counts that as the
 * server answering. Metadata files hold only a version and that port. Other tests set up an update
 * journal, update-transaction.json, next to the opencode binary and its rollback copy. They then
 * check how finishRollback restores or keeps the files and removes the journal.
 */
package app.runtime2

import android.app.Application
import app.runtime.RuntimeFailedEvent
import app.runtime.RuntimeReadyEvent
import app.runtime.RuntimeStoppedEvent
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket

/** The local runtime's lifecycle without processes: readiness on a live loopback port, start through the installer, journal rollback. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocalRuntimeManagerTest {
    @get:Rule
    val temp = TemporaryFolder()

    /**
     * Port 0 picks a free port, with a backlog of 1, bound to loopback.
     */
    private val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())

    @After
    fun close() = server.close()

    /**
     * The manager targets arm64-v8a. The installer is optional, and the ProcessMonitor checks
     * ports with defaultPortProbe.
     */
    private fun manager(dir: File, installer: AdbConnector? = null) =
        LocalRuntimeManager(dir, "arm64-v8a", installer, ProcessMonitor(dir, LocalRuntimeManager::defaultPortProbe))

    /**
     * Writes metadata holding only a version and a port, by default the live socket's port.
     */
    private fun writeMetadata(dir: File, name: String, version: String, port: Int = server.localPort) =
        File(dir, name).writeText("""{"version":"$version","port":$port}""")

    @Test
    fun checkRunningReportsReadyWhileTheServerAnswers() = runBlocking {
        val dir = temp.newFolder("runtime")
        val manager = manager(dir)
        // Without metadata.json, the result is a failure with this message.
        assertEquals("Local runtime is not installed", manager.checkRunning().exceptionOrNull()?.message)

        writeMetadata(dir, "metadata.json", "1.2.3")
        // A reachable port in the metadata yields a ready event carrying its version and port, and
        // publicState holds the same event.
        assertEquals(RuntimeReadyEvent("1.2.3", server.localPort), manager.checkRunning().getOrThrow())
        assertEquals(RuntimeReadyEvent("1.2.3", server.localPort), manager.publicState.value)

        // Nothing answers and no process runs: the runtime is started again, and with no installer that fails.
        server.close()
        // With the socket closed, the probe reports that nothing answers.
        assertFalse(LocalRuntimeManager.defaultPortProbe(server.localPort))
        // With nothing answering, checkRunning tries a new start; without an installer, that fails
        // with this message.
        assertEquals("Local runtime installer is not configured", manager.checkRunning().exceptionOrNull()?.message)
    }

    @Test
    fun ensureInstalledStartsTheInstalledRuntimeWithTheAgentInstructions() = runBlocking {
        val dir = temp.newFolder("runtime")
        // The last lambda supplies "Answer briefly.", which ensureInstalled writes to AGENTS.md
        // below.
        val installer = AdbConnector(RuntimeEnvironment.getApplication(), dir, "arm64-v8a", OkHttpClient()) { "Answer briefly." }
        val manager = manager(dir, installer)
        // Before metadata exists, the snapshot is null and ensureInstalled fails; publicState
        // stays at RuntimeStoppedEvent.
        assertNull(installer.installedMetadataSnapshot())
        assertTrue(manager.ensureInstalled().isFailure)
        assertEquals(RuntimeStoppedEvent, manager.publicState.value)

        // An opencode file in the rootfs and metadata on the live port make the runtime count as
        // installed.
        val rootfs = File(dir, "environment/rootfs/usr/local/bin").apply { mkdirs() }
        File(rootfs, "opencode").writeText("#!/bin/sh\n")
        writeMetadata(dir, "metadata.json", "1.2.3")
        // The server already answers on the metadata's port, so nothing is launched.
        assertEquals(RuntimeReadyEvent("1.2.3", server.localPort), manager.ensureInstalled().getOrThrow())
        // The instructions are written under the rootfs's root/.config/opencode.
        assertEquals("Answer briefly.", File(dir, "environment/rootfs/root/.config/opencode/AGENTS.md").readText())
        // No process was launched, because the port already answered.
        assertNull(manager.runtimeLocator!!.process)
    }

    @Test
    fun finishRollbackRestoresThePreviousOpenCode() = runBlocking {
        val dir = temp.newFolder("runtime")
        val bin = File(dir, "environment/rootfs/usr/local/bin").apply { mkdirs() }
        // The journal records an update from 1.0.0 to 2.0.0 with a rollback copy. The installed
        // metadata says 2.0.0, so the new binary is in place.
        File(bin, "opencode").writeText("new")
        File(bin, "opencode.rollback").writeText("old")
        writeMetadata(dir, "metadata.json", "2.0.0")
        writeMetadata(dir, "metadata.rollback.json", "1.0.0")
        File(dir, "update-transaction.json").writeText(
            """{"oldVersion":"1.0.0","newVersion":"2.0.0","candidateFileName":"opencode.candidate","candidateMetadataFileName":"metadata.candidate.json","hadRollback":true}""",
        )
        val manager = manager(dir)

        // With a failure passed in, finishRollback returns it unchanged and publishes it as
        // RuntimeFailedEvent.
        val result = manager.finishRollback(null, null, "2.0.0", IOException("OpenCode 2.0.0 did not start"), false)
        assertEquals("OpenCode 2.0.0 did not start", result.exceptionOrNull()?.message)
        assertEquals(RuntimeFailedEvent("OpenCode 2.0.0 did not start"), manager.publicState.value)
        assertEquals("old", File(bin, "opencode").readText())
        // The rollback metadata's version returns, and the port is kept.
        assertEquals(LocalRuntimeMetadata("1.0.0", server.localPort), manager.readMetadata())
        // Both the journal and the rollback binary are removed once the old binary has been
        // restored.
        assertFalse(File(dir, "update-transaction.json").exists())
        assertFalse(File(bin, "opencode.rollback").exists())
    }

    @Test
    fun rollbackOfAnUpdateCutShortBeforeTheSwapKeepsTheInstalledFiles() = runBlocking {
        val dir = temp.newFolder("runtime")
        val bin = File(dir, "environment/rootfs/usr/local/bin").apply { mkdirs() }
        File(bin, "opencode").writeText("current")
        File(bin, "opencode.rollback").writeText("older")
        File(bin, "opencode.candidate").writeText("half downloaded")
        writeMetadata(dir, "metadata.json", "1.0.0")
        writeMetadata(dir, "metadata.rollback.json", "0.9.0")
        File(dir, "update-transaction.json").writeText(
            """{"oldVersion":"1.0.0","newVersion":"2.0.0","candidateFileName":"opencode.candidate","candidateMetadataFileName":"metadata.candidate.json","hadRollback":true}""",
        )
        // As at startup, with no error: the journal is closed and the runtime left as it was.
        assertTrue(LocalRuntimeManager.finishRollback(manager(dir), null, null, null, null, false).isSuccess)
        assertEquals("current", File(bin, "opencode").readText())
        // The rollback copy is kept, because it still backs the installed binary, while the
        // half-written candidate is deleted.
        assertEquals("older", File(bin, "opencode.rollback").readText())
        assertFalse(File(bin, "opencode.candidate").exists())
        assertFalse(File(dir, "update-transaction.json").exists())
    }
}
