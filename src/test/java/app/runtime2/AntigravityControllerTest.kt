/*
 * Checks the Antigravity controller's install, update and uninstall against a local HTTP server,
 * and the watcher that reads agy's sign-in output. The first test builds a real tar.gz holding
 * agy_cli/agy and serves it alongside a release JSON whose tag can change between calls; a system
 * property points the controller at that server. Each controller call is followed by await, which
 * polls uiState until a finished or failed state appears. The second test gives
 * LoginProcessWatcher two shell processes, one printing a sign-in URL wrapped in terminal
 * underline codes and one exiting with code 3, and checks the WorkspaceManager state each leaves.
 */
package app.runtime2

import android.os.Build
import androidx.test.core.app.ApplicationProvider
import app.agent.Agent
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicReference

/** The Antigravity settings card's buttons (AndCodeApplication.antigravityController) and agy's sign-in watcher. */
@RunWith(RobolectricTestRunner::class)
class AntigravityControllerTest {
    @get:Rule val temp = TemporaryFolder()

    /**
     * Polls every 20 ms for up to 20 s and returns a fresh read taken after the condition held.
     */
    private fun <T> await(read: () -> T, done: (T) -> Boolean): T = runBlocking {
        withTimeout(20_000) {
            while (!done(read())) delay(20)
            read()
        }
    }

    @Test
    fun installBringsAgyInFromTheReleaseServerUpdateReplacesItAndUninstallRemovesIt() {
        // x86_64 makes the controller ask for agy_cli_linux_x64.tar.gz, the only asset the server
        // lists.
        ReflectionHelpers.setStaticField(Build::class.java, "SUPPORTED_ABIS", arrayOf("x86_64"))
        val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()
        val runtimeDir = File(app.filesDir, "runtime")
        val rootfs = File(runtimeDir, "environment/rootfs").apply { mkdirs() }
        val metadataFile = File(runtimeDir, "metadata.json")
        // The metadata starts with OpenCode only, so adding and removing Antigravity shows in
        // has().
        metadataFile.writeText(AdbConnector.json.encodeToString(LocalRuntimeMetadata.serializer(), LocalRuntimeMetadata("1.0.0", 4096, setOf(Agent.OPEN_CODE))))
        fun metadata() = AdbConnector.json.decodeFromString(LocalRuntimeMetadata.serializer(), metadataFile.readText())
        File(temp.newFolder("release", "agy_cli"), "agy").writeText("#!/bin/sh\necho agy\n")
        val tgz = File(temp.root, "agy.tar.gz")
        // Builds the archive with the host's tar; check fails the test immediately if tar exits
        // with a nonzero code.
        check(ProcessBuilder("tar", "-czf", tgz.path, "-C", File(temp.root, "release").path, "agy_cli").start().waitFor() == 0)
        val bytes = tgz.readBytes()
        // The lowercase hex SHA-256 of the archive, two digits per byte, is sent as "sha256:<hex>"
        // in the asset's digest, so the downloaded bytes pass the integrity check.
        val sha256 = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
        // An AtomicReference because the server's handler thread reads the tag while the test
        // thread changes it.
        val tag = AtomicReference("v1.6.0")
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        val base = "http://localhost:${server.address.port}"
        server.createContext("/") { exchange ->
            val body = if (exchange.requestURI.path == "/releases/latest") {
                """{"tag_name":"${tag.get()}","assets":[{"name":"agy_cli_linux_x64.tar.gz","size":${bytes.size},"browser_download_url":"$base/agy.tar.gz","digest":"sha256:$sha256"}]}""".toByteArray()
            } else {
                // Every path other than /releases/latest, including the asset's download URL, gets
                // the archive bytes.
                bytes
            }
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        System.setProperty("andcode.antigravity.releases", "$base/releases/latest")
        try {
            val controller = app.antigravityController
            controller.install()
            // Waits for success or failure, so a failed install ends the wait and shows up in the
            // assertion below instead of as a timeout.
            val installed = await({ controller.uiState.value }) { it.progressState is InstallProgressLabel || it.progressState is Failed }
            // The label drops the tag's leading v: tag v1.6.0 gives "1.6.0".
            assertEquals(InstallProgressLabel("1.6.0"), installed.progressState)
            // The install is over: the card's Install, Update and Remove are open again.
            assertFalse(installed.isInstalling)
            assertTrue(File(rootfs, "usr/local/bin/agy").canExecute())
            assertTrue(metadata().has(Agent.ANTIGRAVITY))

            // A newer release on the server: the update puts it in place of the installed one.
            tag.set("v1.7.0")
            controller.update()
            val updated = await({ controller.uiState.value }) { it.progressState == InstallProgressLabel("1.7.0") || it.progressState is Failed }
            assertEquals(InstallProgressLabel("1.7.0"), updated.progressState)
            // The update also rewrites the version file in the rootfs to the new release.
            assertEquals("1.7.0", File(rootfs, "usr/local/share/and-code/antigravity-version").readText())

            controller.uninstall()
            // A fresh state but for the permission mode, which the state keeps.
            await({ controller.uiState.value }) { it.copy(mode = null) == AntigravityControllerState() || it.removal.error != null }
            // Compared without the mode, as the comment above notes, after waiting for that state
            // or a removal error.
            assertEquals(AntigravityControllerState(), controller.uiState.value.copy(mode = null))
            assertFalse(File(rootfs, "usr/local/bin/agy").exists())
            assertFalse(metadata().has(Agent.ANTIGRAVITY))
        } finally {
            System.clearProperty("andcode.antigravity.releases")
            server.stop(0)
        }
    }

    @Test
    fun theSignInWatcherShowsThePageToOpenAndEndsAnAttemptThatFails() = runBlocking {
        val manager = WorkspaceManager(temp.root, { null }, { "" })
        val prompted = manager.begin()
        // printf wraps the URL in ESC[4m and ESC[0m, and sleep 1 keeps the process alive
        // afterwards; the expected URL below has the codes removed.
        val url = ProcessBuilder("/bin/sh", "-c", "printf 'Sign in at \\033[4mhttps://accounts.example/o/auth?code=1\\033[0m\\n'; sleep 1").start()
        // The assertion right after run() relies on the state already being set when run()
        // returns.
        LoginProcessWatcher(manager, prompted, url).run()
        // The page stays shown after agy ends: its code is still to come.
        assertEquals("https://accounts.example/o/auth?code=1", (manager.state.value as PromptParams).url)

        val failed = manager.begin()
        LoginProcessWatcher(manager, failed, ProcessBuilder("/bin/sh", "-c", "echo no network; exit 3").start()).run()
        // The state carries a message with the exit code, and the process's output, newline
        // included, as its detail.
        assertEquals(DisconnectTask("Antigravity sign-in stopped (exit code 3)", "no network\n"), manager.state.value)
    }
}
