/*
 * Runs agent installs end to end from the UI. Each test opens MainActivity, walks ☰ → Settings →
 * Agent → the agent, presses Install and waits for the outcome text, then checks files in the
 * runtime's rootfs. Release and registry locations come from system properties that point at local
 * test servers; they are set before Install and cleared in finally. Build.SUPPORTED_ABIS is
 * overwritten to choose which architecture's asset is requested, and the runtime is stopped after
 * every test.
 */
package app.runtime2

import com.dalvaro.andcode.waitUntilOnPhone
import android.os.Build
import app.agent.Agent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.ONBOARDING_COMPLETED
import com.dalvaro.andcode.core.api.TestServers
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import org.junit.Assert.assertTrue
import org.junit.Rule
import com.dalvaro.andcode.stopRuntimeOf
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import java.io.File

/**
 * Agent installs from their settings pages (chat ☰ → Settings → Agent → the agent → Install), over the release host
 * stand-in (stubs/runtime-releases), which also serves the Antigravity release and the npm registry's Codex entries.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class AgentInstallTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<android.content.Context>() as AndCodeApplication

    @After
    fun stopRuntime() {
        stopRuntimeOf(app)
    }

    /**
     * Prints the whole unmerged semantics tree, and is called only when a wait times out, to show
     * what was on screen.
     */
    private fun dump(label: String) = println("==== $label\n" + compose.onAllNodes(isRoot(), useUnmergedTree = true).printToString(Int.MAX_VALUE))

    private fun awaitText(text: String, timeout: Long = 30_000) {
        try {
            // Searches the unmerged tree with substring matching, so text inside a merged row or
            // button, or inside a longer message, still counts.
            compose.waitUntilOnPhone(timeout) { compose.onAllNodes(hasText(text, substring = true), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        } catch (e: Throwable) {
            dump("waiting for $text")
            // Rethrows the original timeout after the dump, so the test still fails with the
            // wait's own error.
            throw e
        }
    }

    private fun click(text: String) {
        awaitText(text)
        // Takes the first match. Scrolling is attempted but its failure is ignored, because a node
        // outside any scrollable container cannot scroll.
        val node = compose.onAllNodes(hasText(text))[0]
        runCatching { node.performScrollTo() }
        node.performClick()
        compose.waitForIdle()
    }

    /** An installed runtime on an x86_64 device, with onboarding done. */
    private fun runtime() {
        // With the ABI forced to x86_64, the Antigravity install asks for
        // agy_cli_linux_x64.tar.gz, the asset named in the assertions below.
        ReflectionHelpers.setStaticField(Build::class.java, "SUPPORTED_ABIS", arrayOf("x86_64"))
        app.preferenceStore().prefs.edit().putBoolean(ONBOARDING_COMPLETED, true).apply()
        // A root directory plus metadata written through the installer is what this test treats as
        // an installed runtime.
        File(app.localRuntimeInstaller.rootfsDir, "root").mkdirs()
        app.localRuntimeInstaller.writeMetadata(LocalRuntimeMetadata("1.0.0", 4096))
    }

    private fun openAgentPage(agent: String) {
        click("☰")
        click("Settings")
        click("Agent")
        click(agent)
    }

    private fun installFrom(releases: String, shows: String) {
        // Set just before each Install, so successive attempts in one test each read a different
        // server.
        System.setProperty("andcode.antigravity.releases", "$releases/antigravity/releases/latest")
        click("Install")
        awaitText(shows)
    }

    @Test
    fun antigravityInstallShowsABrokenArchiveAnUnreachableServerThenProgressAndTheInstalledVersion() {
        runtime()
        // Binds an ephemeral port and closes it at once, leaving a port with no listener, so the
        // install's connection is refused.
        val closedPort = java.net.ServerSocket(0).use { it.localPort }
        // "--damaged" with a file name makes the server hand out that asset in a form whose
        // SHA-256 no longer matches.
        TestServers.runtimeReleases("--damaged", "agy_cli_linux_x64.tar.gz").use { damaged ->
            TestServers.runtimeReleases().use { releases ->
                try {
                    ActivityScenario.launch(MainActivity::class.java).use {
                        openAgentPage("Antigravity")
                        // The three installs run on one page in this order, so each failure must
                        // leave Install pressable again for the next attempt.
                        installFrom(damaged.baseUrl, "Install failed: SHA-256 mismatch for agy_cli_linux_x64.tar.gz")
                        installFrom("http://127.0.0.1:$closedPort", "Install failed: Failed to connect")
                        installFrom(releases.baseUrl, "Installing…")
                        // 1.6.0 is the version that the test release server publishes for
                        // Antigravity.
                        awaitText("1.6.0")
                    }
                } finally {
                    // Cleared in finally, so a failed run does not leave later tests reading a
                    // dead server.
                    System.clearProperty("andcode.antigravity.releases")
                }
            }
        }
        assertTrue(File(app.localRuntimeInstaller.rootfsDir, "usr/local/bin/agy").canExecute())
    }

    /**
     * Codex's ABI and tarball name follow the host JVM's architecture, so the downloaded assets
     * match the machine running the test.
     */
    private val onArm = System.getProperty("os.arch") == "aarch64"

    /** Codex on a device without a runtime: Install brings the runtime (release host) and Codex's npm tarball. */
    private fun installCodex(vararg serverArgs: String, shows: String) {
        ReflectionHelpers.setStaticField(Build::class.java, "SUPPORTED_ABIS", arrayOf(if (onArm) "arm64-v8a" else "x86_64"))
        app.preferenceStore().prefs.edit().putBoolean(ONBOARDING_COMPLETED, true).apply()
        TestServers.runtimeReleases(*serverArgs).use { releases ->
            System.setProperty("andcode.runtime.releases", releases.baseUrl)
            System.setProperty("andcode.npm.registry", releases.baseUrl + "/npm/")
            try {
                ActivityScenario.launch(MainActivity::class.java).use {
                    openAgentPage("Codex")
                    click("Install")
                    awaitText("Installing…")
                    // Waits up to 60 s for "Installing…" to disappear, which covers both the
                    // runtime download and Codex's tarball, before looking for the outcome text.
                    compose.waitUntilOnPhone(60_000) { compose.onAllNodes(hasText("Installing…", substring = true)).fetchSemanticsNodes().isEmpty() }
                    awaitText(shows)
                }
            } finally {
                System.clearProperty("andcode.runtime.releases")
                System.clearProperty("andcode.npm.registry")
            }
        }
    }

    @Test
    fun codexInstallsTheRegistrysTarball() {
        installCodex(shows = "Installed 0.177.3")
        assertTrue(File(app.localRuntimeInstaller.rootfsDir, "usr/local/bin/codex").canExecute())
        // The metadata must now list Codex, so readMetadata has to find a file.
        assertTrue(app.localRuntimeInstaller.readMetadata()!!.has(Agent.CODEX))
    }

    @Test
    fun codexInstallRefusesATarballThatFailsItsIntegrity() =
        installCodex("--damaged", "codex-0.177.3-linux-${if (onArm) "arm64" else "x64"}.tgz", shows = "Codex tarball failed its integrity check")
}
