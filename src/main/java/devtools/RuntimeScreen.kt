/*
 * The local-runtime management screen: the runtime's status and what is installed, its steps
 * (check, reinstall, development tools, removal), the wireless-debugging link adb reaches the
 * device through (pair with a code, connect to a port, disconnect), and the setting that imports
 * Claude Code sessions started in a terminal; and the runtime service's steps (RuntimeServiceControls).
 */
package devtools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.runtime.RuntimeErrorEvent
import app.runtime.RuntimeFailedEvent
import app.runtime.RuntimeReadyEvent
import app.runtime.RuntimeStartingEvent
import app.runtime.RuntimeStatus
import app.runtime.RuntimeStoppedEvent
import app.runtime.RuntimeStoppingEvent
import app.runtime2.AdbEndpoint
import app.runtime2.ConnectionState
import app.runtime2.Discovered
import app.runtime2.ErrorResult
import app.runtime2.UpdateState
import app.chat.UpdateResultCard
import com.dalvaro.andcode.R
import runtime.EnvironmentState

/**
 * Draws the runtime screen from the state it is given and sends every action to a callback. The
 * screen holds only the text of the three adb fields itself. While state.operation is set, the
 * refresh, reinstall, tools, delete, pair, connect and disconnect buttons are disabled. Back,
 * details, settings, the import switch and the text fields stay usable.
 */
@Composable
fun RuntimeScreen(
    state: EnvironmentState,
    onRefresh: () -> Unit,
    onReinstall: () -> Unit,
    onInstallDevelopmentTools: () -> Unit,
    onDelete: () -> Unit,
    onPair: (Int, String, Int) -> Unit,
    onConnect: (Int) -> Unit,
    onDisconnect: () -> Unit,
    onBack: () -> Unit,
    onOpenDetails: () -> Unit,
    onOpenLink: (String) -> Unit,
    onOpenSettings: () -> Unit,
    importTerminalSessions: Boolean,
    onImportTerminalSessionsChange: (Boolean) -> Unit,
    pairingState: State<ConnectionState>,
) {
    // Any non-null operation, whatever its kind, counts as busy.
    val busy = state.operation != null
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text(stringResource(R.string.back)) }
            Text(stringResource(R.string.route_runtime_title), style = MaterialTheme.typography.titleLarge)
        }
        Text(statusText(state.status))
        // The cast yields null for every status except ready, so the web link below appears only
        // while the runtime is ready and reports a port.
        val ready = state.status as? RuntimeReadyEvent
        // The running runtime's own web page, on its loopback port.
        if (ready?.port != null) {
            TextButton(onClick = { onOpenLink("http://localhost:${ready.port}/") }) { Text(stringResource(R.string.route_runtime_open_web)) }
        }
        val metadata = state.metadata
        // Missing metadata is treated as "not installed". It hides the version lines and the
        // reinstall, tools and delete buttons, and only refresh stays.
        if (metadata == null) {
            Text(stringResource(R.string.route_runtime_not_installed))
        } else {
            Text(stringResource(R.string.route_runtime_version, metadata.version, metadata.port))
            if (metadata.agents.isNotEmpty()) {
                // The agent ids are joined with the default ", " separator, e.g. "a, b".
                Text(stringResource(R.string.route_runtime_agents, metadata.agents.joinToString { it.id }))
            }
            Text(
                stringResource(
                    if (metadata.fullDevelopmentToolsInstalled) R.string.route_runtime_tools_installed
                    else R.string.route_runtime_tools_missing,
                ),
            )
        }
        // The operation value is passed to the working string as its format argument.
        state.operation?.let { Text(stringResource(R.string.route_runtime_working, it)) }
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Button(onClick = onRefresh, enabled = !busy) { Text(stringResource(R.string.route_runtime_refresh)) }
        if (metadata != null) {
            Button(onClick = onReinstall, enabled = !busy) { Text(stringResource(R.string.route_runtime_reinstall)) }
            // The tools button appears only while the metadata says the full development tools are
            // absent.
            if (!metadata.fullDevelopmentToolsInstalled) {
                Button(onClick = onInstallDevelopmentTools, enabled = !busy) {
                    Text(stringResource(R.string.route_runtime_install_tools))
                }
            }
            Button(onClick = onDelete, enabled = !busy) { Text(stringResource(R.string.route_runtime_delete)) }
        }
        TextButton(onClick = onOpenDetails) { Text(stringResource(R.string.route_runtime_details)) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.route_runtime_import_terminal_sessions), Modifier.weight(1f))
            Switch(checked = importTerminalSessions, onCheckedChange = onImportTerminalSessionsChange)
        }

        Text(stringResource(R.string.route_runtime_adb_title), style = MaterialTheme.typography.titleMedium)
        // Reading the value during composition makes the screen recompose whenever the adb link
        // state changes.
        val link = pairingState.value
        Text(adbText(link))
        // The pairing port and code are remembered without keys, so they keep what was typed
        // across link changes.
        var pairingPort by remember { mutableStateOf("") }
        var pairingCode by remember { mutableStateOf("") }
        // Keyed on the link, this field resets whenever the link state changes. It takes a
        // discovered service's port, e.g. Discovered with port 37123 gives "37123", and for every
        // other state it is empty, which drops anything typed.
        var port by remember(link) { mutableStateOf((link as? Discovered)?.port?.toString() ?: "") }
        OutlinedTextField(pairingPort, { pairingPort = it }, label = { Text(stringResource(R.string.route_runtime_pairing_port)) })
        OutlinedTextField(pairingCode, { pairingCode = it }, label = { Text(stringResource(R.string.route_runtime_pairing_code)) })
        OutlinedTextField(port, { port = it }, label = { Text(stringResource(R.string.route_runtime_adb_port)) })
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(
                onClick = { onPair(pairingPort.trim().toInt(), pairingCode.trim(), port.trim().toInt()) },
                enabled = !busy && pairingPort.trim().toIntOrNull() != null && pairingCode.isNotBlank() &&
                    port.trim().toIntOrNull() != null,
            ) { Text(stringResource(R.string.route_runtime_pair)) }
            // Connecting needs only a parseable adb port; the pairing fields are not consulted.
            Button(onClick = { onConnect(port.trim().toInt()) }, enabled = !busy && port.trim().toIntOrNull() != null) {
                Text(stringResource(R.string.route_runtime_connect))
            }
            // Disconnect is offered only while the link is an AdbEndpoint, i.e. connected.
            if (link is AdbEndpoint) {
                Button(onClick = onDisconnect, enabled = !busy) { Text(stringResource(R.string.route_runtime_disconnect)) }
            }
        }
        TextButton(onClick = onOpenSettings) { Text(stringResource(R.string.menu_settings)) }
    }
}

/**
 * The runtime service's steps, shown above the screen: install when nothing is installed;
 * otherwise the outcome of the last update or rollback, update, roll back (to [rollbackVersion]
 * when an update kept one), restart and stop.
 */
@Composable
fun RuntimeServiceControls(
    installed: Boolean,
    updateState: UpdateState,
    rollbackVersion: String?,
    onInstall: () -> Unit,
    onUpdate: () -> Unit,
    onRollback: () -> Unit,
    onRestart: () -> Unit,
    onStop: () -> Unit,
) {
    Column(Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Without an installation, only the install button is shown, and return@Column ends the
        // column there.
        if (!installed) {
            Button(onClick = onInstall) { Text(stringResource(R.string.route_runtime_install)) }
            return@Column
        }
        UpdateResultCard(updateState)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = onUpdate) { Text(stringResource(R.string.route_runtime_update)) }
            Button(onClick = onRollback) {
                // The rollback label names the kept version when there is one; otherwise it uses
                // the generic text.
                Text(rollbackVersion?.let { stringResource(R.string.route_runtime_rollback_to, it) } ?: stringResource(R.string.route_runtime_rollback))
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = onRestart) { Text(stringResource(R.string.route_runtime_restart)) }
            Button(onClick = onStop) { Text(stringResource(R.string.route_runtime_stop)) }
        }
    }
}

/**
 * A missing version shows "?", a missing port shows 0, and a missing failure message shows an
 * empty string. Failed and error statuses share one string.
 */
@Composable
internal fun statusText(status: RuntimeStatus): String = when (status) {
    is RuntimeReadyEvent -> stringResource(R.string.route_runtime_ready, status.version ?: "?", status.port ?: 0)
    is RuntimeStartingEvent -> stringResource(R.string.server_starting)
    is RuntimeStoppingEvent -> stringResource(R.string.route_runtime_stopping)
    // Stopped is matched by equality rather than by type, so it is a single object.
    RuntimeStoppedEvent -> stringResource(R.string.server_stopped)
    is RuntimeFailedEvent -> stringResource(R.string.route_runtime_failed, status.message ?: "")
    is RuntimeErrorEvent -> stringResource(R.string.route_runtime_failed, status.message ?: "")
}

/**
 * An ErrorResult shows its own message text as is. Stopped has its own string, and every other
 * state, such as idle or searching, falls back to the idle text.
 */
@Composable
internal fun adbText(state: ConnectionState): String = when (state) {
    is AdbEndpoint -> stringResource(R.string.route_runtime_adb_connected, state.port)
    is Discovered -> stringResource(R.string.route_runtime_adb_discovered, state.serviceName, state.port)
    is ErrorResult -> state.message
    ConnectionState.Stopped -> stringResource(R.string.route_runtime_adb_stopped)
    else -> stringResource(R.string.route_runtime_adb_idle)
}
