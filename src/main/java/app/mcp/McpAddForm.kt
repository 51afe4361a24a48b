/*
 * Shows an add-server button and, while the view model's state has showAddDialog set, a dialog
 * whose four fields are bound to that state. Each keystroke sends all four values through
 * editAddForm, so the view model's state holds the only copy of the form. Save calls addServer.
 * Cancel and dismissing the dialog both call reset, which closes the form and clears it.
 */
package app.mcp

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import com.dalvaro.andcode.R

/**
 * The MCP screens' add-server button and its form ([McpUiState.showAddDialog][app.settings.McpUiState]):
 * name, command or URL, and KEY=VALUE lines; Save hands them to [McpViewModel.addServer].
 */
@Composable
fun McpAddForm(mcp: McpViewModel) {
    // collectAsState recomposes on each uiState change. The early return below drops the dialog
    // from composition while the form is closed, but the button still shows.
    val state by mcp.uiState.collectAsState()
    TextButton(onClick = { mcp.openAddDialog() }) { Text(stringResource(R.string.mcp_add_server)) }
    if (!state.showAddDialog) return
    // Each field passes its new text in its own position and the other three current values
    // unchanged. For example, typing in the URL field sends (addName, addCommand, new text,
    // addHeaders).
    val edit = { name: String, command: String, url: String, headers: String -> mcp.editAddForm(name, command, url, headers) }
    AlertDialog(
        onDismissRequest = { mcp.reset() },
        title = { Text(stringResource(R.string.mcp_add_server)) },
        text = {
            Column {
                OutlinedTextField(state.addName, { edit(it, state.addCommand, state.addUrl, state.addHeaders) }, label = { Text(stringResource(R.string.mcp_add_name)) }, singleLine = true)
                OutlinedTextField(state.addCommand, { edit(state.addName, it, state.addUrl, state.addHeaders) }, label = { Text(stringResource(R.string.mcp_add_command)) }, singleLine = true)
                OutlinedTextField(state.addUrl, { edit(state.addName, state.addCommand, it, state.addHeaders) }, label = { Text(stringResource(R.string.mcp_add_url)) }, singleLine = true)
                OutlinedTextField(state.addHeaders, { edit(state.addName, state.addCommand, state.addUrl, it) }, label = { Text(stringResource(R.string.mcp_add_headers)) })
                // One error line covers both a missing name or command and the backend's refusal,
                // since addServer puts both in state.error.
                state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = { TextButton(onClick = { mcp.addServer() }, enabled = !state.isSaving) { Text(stringResource(R.string.save)) } },
        dismissButton = { TextButton(onClick = { mcp.reset() }) { Text(stringResource(R.string.cancel)) } },
    )
}
