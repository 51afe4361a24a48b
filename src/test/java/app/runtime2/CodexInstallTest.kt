package app.runtime2

import androidx.test.core.app.ApplicationProvider
import app.agent.Agent
import app.storage.StorageRoots
import app.workspace.WorkspaceFiles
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
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The Codex settings' install job: AgentCoordinator.setAgents through CodexInstallStarter to the installer. */
@RunWith(RobolectricTestRunner::class)
class CodexInstallTest {
    @get:Rule val temp = TemporaryFolder()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // A scripted Codex CLI: --version prints its version, anything else is an app-server whose account is signed in.
    private fun coordinator(runtimeDir: File): AgentCoordinator {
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
            writeText("#!/bin/sh\nif [ \"$1\" = --version ]; then echo 'codex-cli 0.9.1'; else exec node '$appServer'; fi\n")
            setExecutable(true)
        }
        val workspace = File(runtimeDir, "workspace")
        val manager = ProcessManager(listOf(codex.path) + CodexLauncher.APP_SERVER_ARGS, workspace)
        val connector = AdbConnector(ApplicationProvider.getApplicationContext(), runtimeDir, "x86_64", OkHttpClient()) { "" }
        val holder = SessionHolder(manager, WorkspaceFiles(workspace, connector.rootfsDir) { StorageRoots(null, null) })
        return AgentCoordinator(manager, holder, connector, "codex-local", RuntimeWork(), scope)
    }

    private fun awaitInstall(coordinator: AgentCoordinator, done: (CodexUiState) -> Boolean): CodexUiState = runBlocking {
        withTimeout(20_000) {
            while (!done(coordinator.stateView.value)) delay(20)
            coordinator.stateView.value
        }
    }

    @Test
    fun installOnAReadyRuntimeRecordsCodexAndFindsTheSignedInCli() {
        val runtimeDir = temp.newFolder("runtime")
        File(runtimeDir, "environment/rootfs").mkdirs()
        val json = AdbConnector.json
        val metadataFile = File(runtimeDir, "metadata.json")
        metadataFile.writeText(json.encodeToString(LocalRuntimeMetadata.serializer(), LocalRuntimeMetadata("1.0.0", 4096, setOf(Agent.OPEN_CODE))))
        val coordinator = coordinator(runtimeDir)
        try {
            coordinator.setAgents(setOf(Agent.OPEN_CODE), false)
            // The refresh after the install asks the app-server whether an account is signed in.
            val state = awaitInstall(coordinator) { it.install == InstallSucceeded && it.signedIn }
            assertEquals("0.9.1", state.version)
            assertTrue(state.installed)
            // The posted action records Codex in the runtime's metadata.
            runBlocking {
                withTimeout(5_000) {
                    while (!json.decodeFromString(LocalRuntimeMetadata.serializer(), metadataFile.readText()).has(Agent.CODEX)) delay(20)
                }
            }
        } finally {
            scope.cancel()
            coordinator.repository.runningProcess?.process?.destroy()
        }
    }

    @Test
    fun installWithoutRuntimeFailsWhenTheAppCarriesNone() {
        val coordinator = coordinator(temp.newFolder("runtime"))
        try {
            coordinator.setAgents(setOf(Agent.CLAUDE_CODE), false)
            val state = awaitInstall(coordinator) { it.install is InstallFailed }
            assertEquals(InstallFailed("This app carries no local runtime"), state.install)
        } finally {
            scope.cancel()
        }
    }
}
