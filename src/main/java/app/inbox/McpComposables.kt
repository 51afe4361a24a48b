/*
 * Shows and drives the MCP server settings of one agent's backend, and turns a failure into a
 * message through opencodeErrorMessage. McpSettingsScreen looks up the runtime serving the agent
 * in the repository's runtime list and gets an McpViewModel bound to that runtime's id. It
 * refreshes the view model whenever the runtime id changes. It then draws the view model's state,
 * one row per server, followed by the add form. Every button and switch hands its server to the
 * view model, so the screen itself keeps no state beyond what it collects.
 */
package app.inbox

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.agent.Agent
import app.compose.composeCall
import app.connection.ConnectionRepository
import app.mcp.McpAddForm
import app.mcp.McpViewModel
import androidx.compose.ui.res.stringResource
import com.dalvaro.andcode.R
import app.runtime2.opencodeErrorMessage
import app.ui.LambdaViewModelFactory

/** Helpers of the agent and MCP settings screens; [buildErrorMessage] is the app's [opencodeErrorMessage]. */
object McpComposables {
    @JvmStatic
    fun buildErrorMessage(fallback: String, error: Throwable): String = opencodeErrorMessage(fallback, error)

    /**
     * Routes "settings-mcp-claude|-antigravity|-codex": the MCP servers of the backend that runs [agent], each with
     * its status, on/off, restart and sign-out; a tapped server is selected and handed to [onServerSelected].
     * Called from lowered code (settings2/AgentSelectionScreen) with the composer in hand.
     */
    @JvmStatic
    fun McpSettingsScreen(
        repository: ConnectionRepository,
        agent: Agent,
        onServerSelected: (Any?) -> Unit,
        onBack: () -> Unit,
        composer: Composer,
        changed: Int,
    ) = composeCall(composer, changed) {
        // The first runtime whose agent equals agent; with none, runtime is null and every runtime
        // id below becomes the empty string.
        val runtime = repository.runtimes.collectAsState().value.firstOrNull { it.agent == agent }
        // The key holds both ids, so each agent and runtime pair gets its own view model. For
        // example, agent "x" on runtime "r1" uses "mcp-x-r1". When the runtime changes, the new
        // key builds a fresh McpViewModel instead of reusing the one bound to the old id. The
        // factory lambda runs only when no view model exists for the key.
        val viewModel: McpViewModel = viewModel(
            key = "mcp-${agent.id}-${runtime?.id.orEmpty()}",
            factory = LambdaViewModelFactory { McpViewModel(repository, runtime?.id.orEmpty()) },
        )
        val state by viewModel.uiState.collectAsState()
        // Runs on first composition and again each time the runtime id changes, including to or
        // from null.
        LaunchedEffect(runtime?.id) { viewModel.refresh() }
        Column(Modifier.fillMaxSize().padding(16.dp)) {
            TextButton(onClick = onBack) { Text("Back") }
            // With no runtime, the header falls back to the agent's name.
            Text("MCP · ${runtime?.displayName ?: agent.name}")
            state.error?.let { Text(it) }
            LazyColumn {
                // Server names are the item keys, so they must be unique within state.servers;
                // Compose rejects duplicate keys.
                items(state.servers, key = { it.name }) { server ->
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // select runs before onServerSelected, so the view model already holds the
                        // selection when the caller acts on it.
                        TextButton(onClick = { viewModel.select(server); onServerSelected(server) }, Modifier.weight(1f)) {
                            Text("${server.name} · ${server.status.orEmpty()}")
                        }
                        // On only for the exact status "connected"; any other or null status shows
                        // off. A flip calls toggle and ignores the new checked value.
                        Switch(checked = server.status == "connected", onCheckedChange = { viewModel.toggle(server) })
                        TextButton(onClick = { viewModel.restart(server) }) { Text("Restart") }
                        // Sign-in appears only for servers whose name is in actionableServers.
                        if (server.name in state.actionableServers) {
                            TextButton(onClick = { viewModel.authenticate(server) }) { Text("Sign in") }
                        }
                        TextButton(onClick = { viewModel.remove(server) }) { Text(stringResource(R.string.mcp_sign_out)) }
                    }
                }
            }
            // The add form sits under the list in the same column and shares this view model.
            McpAddForm(viewModel)
        }
    }
}

/** [opencodeErrorMessage] under the name the agent removal jobs call it by. */
fun buildErrorMessage(fallback: String, error: Throwable): String = opencodeErrorMessage(fallback, error)
