/*
 * Runs two TaskDispatcher jobs against shell scripts written into a temporary folder. The first
 * runs update commands inside the rootfs through a launcher script. The second replaces the
 * installed binary and metadata with a prepared candidate. The tests check the exception and the
 * log a failing update leaves behind. They also check that the swap refuses a stale candidate,
 * keeps the old binary and metadata as a rollback pair, and writes a transaction journal.
 */
package app.workspace

import androidx.test.core.app.ApplicationProvider
import app.runtime2.AppSettings
import app.runtime2.InstalledRuntime
import app.runtime2.LinuxEnvironment
import app.runtime2.ModelListRunner
import app.runtime2.ProotContext
import app.runtime2.UpdateCandidate
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The local runtime jobs of TaskDispatcher: the Claude Code update in the rootfs and the journaled OpenCode swap. */
@RunWith(RobolectricTestRunner::class)
class TaskDispatcherTest {
    @get:Rule val folder = TemporaryFolder()

    /**
     * Writes an executable shell script, creating parent folders first, so a test can place it
     * wherever the runtime expects a binary.
     */
    private fun script(file: File, body: String) = file.apply {
        parentFile?.mkdirs()
        writeText("#!/bin/sh\n$body\n")
        setExecutable(true)
    }

    @Test
    fun aFailedClaudeUpdateReportsTheFirstExitCodeWithBothRunsInTheLog() {
        // A stand-in proot that prints the script it was given and fails as apk would offline.
        val proot = script(File(folder.root, "proot"), "for last; do :; done\necho \"ran: \$last\"\nexit 3")
        val suite = ProotContext(proot, emptyMap())
        val environment = LinuxEnvironment(ApplicationProvider.getApplicationContext(), folder.root, Json, "1.0", emptyList())
        val settings = AppSettings(environment, { suite }, CoroutineScope(Dispatchers.IO), { emptyList() })
        val runtime = InstalledRuntime(LocalRuntimeMetadata("1.0.0", 4096), suite, folder.newFolder("rootfs"), null, null)

        // Every run exits 3, so the job throws IllegalStateException. Its message names the first
        // exit code, while the log holds both the upgrade run and the later policy run.
        val failure = assertThrows(IllegalStateException::class.java) { TaskDispatcher(runtime, 9, settings)() }

        val log = File(folder.root, "logs/claude-update.log").readText()
        assertTrue(failure.message!!, failure.message!!.startsWith("Claude Code update failed (exit code 3)"))
        assertTrue(log, "ran: /sbin/apk update && /sbin/apk add --no-cache --upgrade claude-code" in log && "ran: /sbin/apk policy claude-code" in log)
    }

    @Test
    fun theCandidateSwapsInUnderAJournalAndTheOldPairBecomesTheRollback() {
        val runner = ModelListRunner(folder.root, "x86_64").apply { ensureLayout() }
        script(runner.binaryFile("opencode"), "echo 1.0.0")
        runner.writeMetadata("metadata.json", LocalRuntimeMetadata("1.0.0", 4096))
        val incoming = script(runner.binaryFile("opencode.candidate"), "echo opencode v1.1.0")
        val next = LocalRuntimeMetadata("1.1.0", 4097)

        // A runtime that changed since the candidate was prepared is left alone.
        assertThrows(IllegalArgumentException::class.java) { TaskDispatcher(runner, 10, UpdateCandidate(incoming, next, "0.9.0"))() }
        assertEquals("1.0.0", runner.readMetadata("metadata.json")?.version)

        val replaced = TaskDispatcher(runner, 10, UpdateCandidate(incoming, next, "1.0.0"))()

        // The job returns the metadata it replaced. The new binary prints its version with a
        // prefix, which is removed before comparing.
        assertEquals(LocalRuntimeMetadata("1.0.0", 4096), replaced)
        assertEquals("1.1.0", runner.versionProbe(runner.binaryFile("opencode")).removePrefix("opencode v"))
        assertEquals(next, runner.readMetadata("metadata.json"))
        assertEquals("1.0.0", runner.versionProbe(runner.binaryFile("opencode.rollback")))
        assertEquals("1.0.0", runner.readMetadata("metadata.rollback.json")?.version)
        // The journal is only checked to mention the new version.
        assertTrue(runner.metadataFile("update-transaction.json").readText().contains("1.1.0"))
    }
}
