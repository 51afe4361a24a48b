/*
 * Tests LinuxEnvironment's proot command line and its development-tools install. A shell script at
 * the proot path prints its arguments and the PROOT_TMP_DIR variable, then exits 2. The failed
 * install must therefore report the exit code and carry the command and that output in its
 * message. A rootfs directory that does not exist is rejected before anything runs.
 */
package app.runtime2

import androidx.test.core.app.ApplicationProvider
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

/** Development tools install in proot: the command line, a missing rootfs, and a failing install reported with its log. */
@RunWith(RobolectricTestRunner::class)
class LinuxEnvironmentTest {
    @get:Rule val folder = TemporaryFolder()

    /**
     * The arguments are the application context, the temporary root, the Json instance, "1.0" and
     * one bind entry, /sdcard:/sdcard.
     */
    private fun environment() = LinuxEnvironment(
        ApplicationProvider.getApplicationContext(), folder.root, Json, "1.0", listOf("/sdcard:/sdcard"),
    )

    @Test
    fun buildsTheProotCommandAndReportsAFailedInstallWithItsLog() {
        val rootfs = folder.newFolder("environment", "rootfs")
        // A stand-in proot that prints its arguments and fails, as apk would on a broken mirror.
        val proot = File(folder.root, "proot").apply {
            // The $ signs are escaped in Kotlin, so the shell expands $* and $PROOT_TMP_DIR when
            // the script runs.
            writeText("#!/bin/sh\necho \"args: \$*\"\necho \"TMP=\$PROOT_TMP_DIR\"\nexit 2\n")
            setExecutable(true)
        }
        // The context's environment map is given to the process; the TMP line in the log shows
        // that it arrived.
        val suite = ProotContext(proot, mapOf("PROOT_TMP_DIR" to "/tmp/proot"))
        val env = environment()

        val command = env.prootCommand(rootfs, suite, "true")
        // The first six elements come in a fixed order: the proot path, its flags, then -r with
        // the rootfs.
        assertEquals(listOf(proot.absolutePath, "--kill-on-exit", "--link2symlink", "-0", "-r", rootfs.absolutePath), command.take(6))
        // Each bind entry becomes -b, and then the working directory /root and sh -lc with the
        // command end the list.
        assertEquals(listOf("-b", "/sdcard:/sdcard", "-w", "/root", "/bin/sh", "-lc", "true"), command.takeLast(7))

        val failure = assertThrows(IllegalStateException::class.java) {
            // The package "it's" checks that a quote inside a name is escaped.
            env.installDevelopmentTools(rootfs, suite, listOf("git", "it's"))
        }
        assertTrue(failure.message!!, failure.message!!.startsWith("Installing the development tools failed (exit code 2)"))
        // Each package is single-quoted, and an embedded quote is written as '\'', so "it's"
        // becomes 'it'\''s'.
        assertTrue(failure.message!!, failure.message!!.contains("/sbin/apk add --no-cache 'git' 'it'\\''s'"))
        assertTrue(failure.message!!, failure.message!!.contains("TMP=/tmp/proot"))
    }

    @Test
    fun refusesAnEnvironmentThatIsNotInstalled() {
        // The rootfs is missing, so the call fails with IllegalArgumentException before /bin/false
        // is ever run.
        val failure = assertThrows(IllegalArgumentException::class.java) {
            environment().installDevelopmentTools(File(folder.root, "missing"), ProotContext(File("/bin/false"), emptyMap()), listOf("git"))
        }
        assertEquals("The Linux environment is not installed", failure.message)
    }
}
