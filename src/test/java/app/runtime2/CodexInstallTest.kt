/*
 * Tests the install job that AgentCoordinator.setAgents starts, following it through
 * coordinator.stateView until the install succeeds or fails. Each test builds a coordinator over a
 * temporary runtime directory, with a scripted codex CLI: a shell script that prints a version or
 * hands off to a node JSON-RPC script. If metadata and a rootfs already exist, Codex is recorded
 * in the metadata and the refresh finds a signed-in account. A runtime without Codex downloads it
 * from an HTTP registry on localhost and checks its sha512 integrity. With no runtime at all, the
 * runtime download comes first and fails its SHA-256 check. Every test cancels the shared scope
 * afterwards.
 */
package app.runtime2

import androidx.test.core.app.ApplicationProvider
import app.agent.Agent
import app.storage.StorageRoots
import app.workspace.WorkspaceFiles
import com.sun.net.httpserver.HttpServer
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.Base64

/** The Codex settings' install job: AgentCoordinator.setAgents through CodexInstallStarter to the installer. */
@RunWith(RobolectricTestRunner::class)
class CodexInstallTest {
    @get:Rule val temp = TemporaryFolder()

    /**
     * The SupervisorJob keeps one failing child from cancelling the coordinator's other jobs.
     * JUnit builds a new instance for each test, so each test cancels its own scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // A scripted Codex CLI: --version prints its version, anything else is an app-server whose account is signed in.
    private fun coordinator(runtimeDir: File): AgentCoordinator {
        // The script answers every newline-delimited request with the same id. account/read
        // returns an account; every other method returns an empty result.
        val appServer = File(temp.root, "app-server.js").apply {
            writeText(
                """
                require('readline').createInterface({ input: process.stdin }).on('line', (line) => {
                  const m = JSON.parse(line);
                  const result = m.method === 'account/read' ? { account: { type: 'chatgpt' } } : {};
                  process.stdout.write(JSON.stringify({ jsonrpc: '2.0', id: m.id, result }) + '\n');
                });
                """.trimIndent(),
            )
        }
        val codex = File(temp.root, "codex").apply {
            // The path to app-server.js is interpolated into the script. Running it needs sh and
            // node on the host.
            writeText("#!/bin/sh\nif [ \"$1\" = --version ]; then echo 'codex-cli 0.9.1'; else exec node '$appServer'; fi\n")
            setExecutable(true)
        }
        val workspace = File(runtimeDir, "workspace")
        // The process command is the script followed by CodexLauncher.APP_SERVER_ARGS, with the
        // runtime's workspace directory.
        val manager = ProcessManager(listOf(codex.path) + CodexLauncher.APP_SERVER_ARGS, workspace)
        // The connector targets x86_64; its last lambda returns an empty string.
        val connector = AdbConnector(ApplicationProvider.getApplicationContext(), runtimeDir, "x86_64", OkHttpClient()) { "" }
        // WorkspaceFiles gets a provider that always returns StorageRoots(null, null).
        val holder = SessionHolder(manager, WorkspaceFiles(workspace, connector.rootfsDir) { StorageRoots(null, null) })
        return AgentCoordinator(manager, holder, connector, "codex-local", RuntimeWork(), scope)
    }

    /**
     * Polls every 20 ms for up to 20 seconds; past that, withTimeout throws and the test fails.
     */
    private fun awaitInstall(coordinator: AgentCoordinator, done: (CodexUiState) -> Boolean): CodexUiState = runBlocking {
        withTimeout(20_000) {
            while (!done(coordinator.stateView.value)) delay(20)
            coordinator.stateView.value
        }
    }

    @Test
    fun installOnAReadyRuntimeRecordsCodexAndFindsTheSignedInCli() {
        val runtimeDir = temp.newFolder("runtime")
        // The rootfs directory exists and the metadata lists OPEN_CODE without CODEX, so Codex is
        // not yet recorded.
        File(runtimeDir, "environment/rootfs").mkdirs()
        val json = AdbConnector.json
        val metadataFile = File(runtimeDir, "metadata.json")
        metadataFile.writeText(json.encodeToString(LocalRuntimeMetadata.serializer(), LocalRuntimeMetadata("1.0.0", 4096, setOf(Agent.OPEN_CODE))))
        val coordinator = coordinator(runtimeDir)
        try {
            coordinator.setAgents(setOf(Agent.OPEN_CODE), false)
            // The refresh after the install asks the app-server whether an account is signed in.
            val state = awaitInstall(coordinator) { it.install == InstallSucceeded && it.signedIn }
            // The version comes from the script's "codex-cli 0.9.1" output.
            assertEquals("0.9.1", state.version)
            assertTrue(state.installed)
            // The posted action records Codex in the runtime's metadata.
            runBlocking {
                withTimeout(5_000) {
                    // The metadata is written asynchronously, so the file is re-read every 20 ms
                    // until it lists CODEX or 5 seconds pass.
                    while (!json.decodeFromString(LocalRuntimeMetadata.serializer(), metadataFile.readText()).has(Agent.CODEX)) delay(20)
                }
            }
        } finally {
            scope.cancel()
            // The refresh started the app-server; destroying it keeps the node process from
            // outliving the test.
            coordinator.repository.runningProcess?.process?.destroy()
        }
    }

    /**
     * A runtime that lacks a checked agent takes the installer path, which downloads Codex's x86_64 build from the
     * registry (a local one here) and extracts its binary; [integrity] is what the registry claims for the tarball.
     */
    private fun installFromRegistry(integrity: (ByteArray) -> String): Pair<CodexUiState, File> {
        val runtimeDir = temp.newFolder("runtime")
        val rootfs = File(runtimeDir, "environment/rootfs").apply { mkdirs() }
        // The metadata lists no agents, so this runtime takes the installer path.
        File(runtimeDir, "metadata.json").writeText(AdbConnector.json.encodeToString(LocalRuntimeMetadata.serializer(), LocalRuntimeMetadata("1.0.0", 4096, emptySet())))
        // The tarball keeps package/ as its top directory with the binary under
        // vendor/x86_64-unknown-linux-musl/bin, the layout the installer extracts from.
        val bin = File(temp.root, "pkg/package/vendor/x86_64-unknown-linux-musl/bin").apply { mkdirs() }
        File(bin, "codex").writeText("#!/bin/sh\necho codex\n")
        val tgz = File(temp.root, "codex.tgz")
        // check fails unless tar exits with 0; this needs tar on the host.
        check(ProcessBuilder("tar", "-czf", tgz.path, "-C", File(temp.root, "pkg").path, "package").start().waitFor() == 0)
        val bytes = tgz.readBytes()
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        val base = "http://localhost:${server.address.port}"
        // A path ending in /linux-x64 gets registry JSON with the version, the tarball URL and the
        // integrity string from [integrity]; every other path gets the tarball bytes.
        server.createContext("/") { exchange ->
            val body = if (exchange.requestURI.path.endsWith("/linux-x64")) {
                """{"version":"0.9.1","dist":{"tarball":"$base/codex.tgz","integrity":"${integrity(bytes)}"}}""".toByteArray()
            } else {
                bytes
            }
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // The system property points the installer at this server. The trailing slash is part of
        // the base, and the property is cleared in finally.
        System.setProperty("andcode.npm.registry", "$base/")
        val coordinator = coordinator(runtimeDir)
        try {
            coordinator.setAgents(setOf(Agent.OPEN_CODE), false)
            // Waits for either outcome, so a failed install returns its state instead of timing
            // out.
            return awaitInstall(coordinator) { it.install == InstallSucceeded || it.install is InstallFailed } to rootfs
        } finally {
            System.clearProperty("andcode.npm.registry")
            server.stop(0)
            scope.cancel()
            coordinator.repository.runningProcess?.process?.destroy()
        }
    }

    /**
     * Builds an integrity string: "sha512-" followed by the base64 SHA-512 digest of the bytes.
     */
    private val sha512 = { bytes: ByteArray -> "sha512-" + Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-512").digest(bytes)) }

    @Test
    fun installDownloadsCodexIntoTheRootfsAndRecordsIt() {
        val (state, rootfs) = installFromRegistry(sha512)
        assertEquals(InstallSucceeded, state.install)
        // The binary lands in the rootfs's usr/local/bin and is executable.
        assertTrue(File(rootfs, "usr/local/bin/codex").canExecute())
        assertTrue(AdbConnector.json.decodeFromString(LocalRuntimeMetadata.serializer(), File(temp.root, "runtime/metadata.json").readText()).has(Agent.CODEX))
    }

    @Test
    fun installRefusesATarballThatFailsItsIntegrity() {
        // Hashing the bytes with one extra byte appended yields a digest that cannot match the
        // served tarball.
        val (state, rootfs) = installFromRegistry { sha512(it + 1.toByte()) }
        assertEquals(InstallFailed("Codex tarball failed its integrity check"), state.install)
        // A rejected tarball leaves no binary in the rootfs.
        assertFalse(File(rootfs, "usr/local/bin/codex").exists())
    }

    @Test
    fun installWithoutRuntimeFailsWhenTheRuntimeDownloadIsBroken() {
        // The runtime directory is empty, with no metadata and no rootfs, so the runtime must be
        // installed first.
        val coordinator = coordinator(temp.newFolder("runtime"))
        // The runtime comes first, from the bundled manifest's release host; it serves the rootfs broken.
        val releases = com.dalvaro.andcode.core.api.TestServers.runtimeReleases("--damaged", "alpine-minirootfs-3.20.3-x86_64.tar.gz")
        // The property sends the runtime download to the releases server, and is cleared in
        // finally.
        System.setProperty("andcode.runtime.releases", releases.baseUrl)
        try {
            coordinator.setAgents(setOf(Agent.CLAUDE_CODE), false)
            val state = awaitInstall(coordinator) { it.install is InstallFailed }
            // The state's string form is both the failure message and the text searched for the
            // mismatch.
            assertTrue(state.install.toString(), state.install.toString().contains("SHA-256 mismatch for alpine-rootfs.tar.gz"))
        } finally {
            scope.cancel()
            System.clearProperty("andcode.runtime.releases")
            releases.close()
        }
    }
}
