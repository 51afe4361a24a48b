package routes

import com.dalvaro.andcode.endEarlierTestsProcesses
import com.dalvaro.andcode.endProcessesOf
import com.dalvaro.andcode.waitUntilOnPhone
import com.dalvaro.andcode.useThisMachinesAbi
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import app.chat2.RouteContent
import app.workspace.ConnectionViewModel
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.core.api.TestServers
import com.dalvaro.andcode.runtime.local.LocalRuntimeService
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The local runtime's jobs from the local-runtime screen (RouteContent kind 5, as the graph builds
 * it): its buttons send the runtime service's actions, which this test delivers to the service as
 * the system would; the runtime comes from the bundled manifest's downloads on the release host
 * stand-in and runs in proot (the proot stand-in).
 */
@RunWith(RobolectricTestRunner::class)
class LocalRuntimeJobsTest {
    @get:Rule
    val compose = createComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Context>() as AndCodeApplication
    private val releases = TestServers.runtimeReleases()
    private val services = RuntimeServiceStarter(app)
    private val runtimeDir get() = File(app.filesDir, "runtime")

    @Before
    fun showTheScreen() {
        endEarlierTestsProcesses()
        useThisMachinesAbi()
        System.setProperty("andcode.runtime.releases", releases.baseUrl)
        val connection: ConnectionViewModel = GlobalContext.get().get()
        compose.setContent {
            val navController = rememberNavController()
            NavHost(navController, startDestination = "local-runtime-management") {
                composable("local-runtime-management") { entry -> RouteContent(app, connection, navController, 5)(this, entry) }
            }
        }
    }

    @After
    fun stop() {
        services.destroy()
        runBlocking { app.runtimeManager.stop() }
        // A server still starting when the test ended is stopped with the rest of its process tree.
        endProcessesOf(app)
        // proot leaves the empty stand-ins of bind targets missing on this machine behind when it is killed.
        listOf("/usr/local/bin/opencode", "/sbin/apk").map(::File)
            .filter { it.isFile && it.length() == 0L && !it.canExecute() }.forEach { it.delete() }
        releases.close()
        System.clearProperty("andcode.runtime.releases")
    }

    private fun click(label: String) {
        // The service's steps stand above the screen; its own buttons are in its scrolled column.
        compose.onNodeWithText(label).apply { runCatching { performScrollTo() } }.performClick()
        compose.waitForIdle()
        services.deliver()
    }

    private fun await(text: String) {
        // The start commands the app sends while a step runs reach the service then, as the system hands them on at once.
        runCatching { compose.waitUntilOnPhone(30_000) { services.deliver(); compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() } }.onFailure {
            val files = runtimeDir.listFiles().orEmpty().filter { f -> f.name.endsWith(".json") }.joinToString { f -> f.name + "=" + f.readText() }
            throw AssertionError("\"$text\" not shown; the screen: " + compose.onRoot().printToString() + "; runtime: " + app.runtimeManager.status + "; " + files, it)
        }
    }

    private fun notificationText(): String? {
        val manager = app.getSystemService(NotificationManager::class.java)
        return shadowOf(manager).getNotification(LocalRuntimeService.NOTIFICATION_ID)?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()
    }

    private fun install() {
        await("The local runtime is not installed.")
        click("Install runtime")
        await("Running OpenCode 1.19.5 on port 4096")
        await("Installed: OpenCode 1.19.5, port 4096")
    }

    /**
     * metadata.json as another app build, which carried OpenCode 1.19.6, left it (newer than the
     * bundled one, so the runtime's own check, which updates an older install, leaves it alone).
     */
    private fun installedByAnotherBuild() {
        val metadata = File(runtimeDir, "metadata.json")
        metadata.writeText(metadata.readText().replace("1.19.5", "1.19.6"))
        await("Installed: OpenCode 1.19.6, port 4096")
    }

    private fun openCode() = File(runtimeDir, "environment/rootfs/usr/local/bin/opencode")

    @Test
    fun firstInstallFromTheBundledManifestRunsAndStopStopsIt() {
        install()
        assertEquals("Running 1.19.5 on port 4096", notificationText())
        assertTrue(openCode().canExecute())
        assertTrue(File(runtimeDir, "environment/rootfs/var/lib/apk/release").isFile)
        compose.onNodeWithText("Agents: opencode").assertExists()
        assertTrue(app.runtimeManager.portAvailable(4096))

        click("Stop runtime")
        await("Server stopped")
        compose.waitUntilOnPhone(10_000) { notificationText() == "Stopped" }
        assertFalse(app.runtimeManager.portAvailable(4096))
    }

    @Test
    fun updateThenRollbackRestoresAndASecondRollbackSaysThereIsNothingToRestore() {
        install()
        installedByAnotherBuild()
        click("Update runtime")
        await("1.19.6 → 1.19.5")
        await("Running OpenCode 1.19.5 on port 4096")
        compose.onNodeWithText("Updated").assertExists()

        click("Roll back to 1.19.6")
        await("Rolled back")
        await("1.19.5 → 1.19.6")
        await("Running OpenCode 1.19.6 on port 4096")
        assertEquals("Running 1.19.6 on port 4096", notificationText())

        click("Roll back")
        await("There is no earlier version to roll back to")
        compose.onNodeWithText("Rollback failed").assertExists()
        await("Running OpenCode 1.19.6 on port 4096")
        compose.onNodeWithText("Installed: OpenCode 1.19.6, port 4096").assertExists()
    }

    @Test
    fun aDownloadWithAWrongDigestFailsAndLeavesTheInstalledRuntime() {
        install()
        installedByAnotherBuild()
        val before = openCode().readBytes()
        TestServers.runtimeReleases("--damaged", "opencode-linux-" + openCodeArch()).use { damaged ->
            System.setProperty("andcode.runtime.releases", damaged.baseUrl)
            click("Update runtime")
            await("Update failed")
        }
        compose.waitUntilOnPhone(10_000) { compose.onAllNodes(hasText("SHA-256 mismatch", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        await("Running OpenCode 1.19.6 on port 4096")
        compose.onNodeWithText("Installed: OpenCode 1.19.6, port 4096").assertExists()
        assertTrue(before.contentEquals(openCode().readBytes()))
        assertFalse(File(openCode().parentFile, "opencode.candidate").exists())
    }

    @Test
    fun developmentToolsGoIntoTheRootfsAndAReinstallPutsAFreshOneInPlace() {
        install()
        click("Install development tools")
        await("Development tools installed")
        val world = File(runtimeDir, "environment/rootfs/var/lib/apk/world")
        assertTrue(world.readLines().containsAll(listOf("git", "build-base", "nodejs")))
        assertTrue(File(runtimeDir, "logs/development-tools.log").readText().contains("OK:"))

        click("Reinstall")
        await("Development tools not installed")
        await("Running OpenCode 1.19.5 on port 4096")
        assertFalse(world.exists())
        assertEquals("Running 1.19.5 on port 4096", notificationText())
    }

    @Test
    fun restartStartsANewServerAndRemoveDeletesTheRuntime() {
        install()
        val first = app.runtimeManager.runtimeLocator!!.process!!
        click("Restart runtime")
        compose.waitUntilOnPhone(60_000) { app.runtimeManager.runtimeLocator!!.process.let { it != null && it !== first } }
        await("Running OpenCode 1.19.5 on port 4096")
        assertFalse(first.isAlive)
        assertNotEquals(null, app.runtimeManager.runtimeLocator!!.process)

        click("Remove runtime")
        await("The local runtime is not installed.")
        await("Server stopped")
        compose.waitUntilOnPhone(10_000) { notificationText() == "Stopped" }
        assertFalse(File(runtimeDir, "environment").exists())
        assertFalse(File(runtimeDir, "metadata.json").exists())
        assertFalse(app.runtimeManager.portAvailable(4096))
    }

    private fun openCodeArch() = mapOf("arm64-v8a" to "arm64", "armeabi-v7a" to "arm", "x86_64" to "x64", "x86" to "x86")
        .getValue(android.os.Build.SUPPORTED_ABIS.first())
}
