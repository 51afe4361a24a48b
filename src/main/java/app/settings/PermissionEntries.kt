/*
 * The rows of the permission list and of the MCP server list (ChatItemRenderer kinds 2 and 3).
 */
package app.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.common.ActionPair
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.McpServer
import com.dalvaro.andcode.core.api.PermissionRequest

/** A pending permission request under the group (session or agent) it belongs to. */
data class PermissionEntry(val group: String, val request: PermissionRequest)

/** The permission requests picked in the list, by request id. */
data class PermissionSelection(val selectedIds: Set<String> = emptySet())

/** The permission card's header as the permission list shows it: the group, a tap toggles the entry. */
@Composable
fun PermissionHeader(title: String, onToggle: () -> Any?) = app.chat.PermissionHeader(title, 0L, onToggle)

/** The mark over a selected permission card. */
@Composable
fun PermissionHighlight() {
    Box(Modifier.fillMaxWidth().height(3.dp).background(MaterialTheme.colorScheme.primary))
}

@Composable
fun McpServerItem(
    server: McpServer,
    onToggle: () -> Unit,
    onRestart: () -> Unit,
    onRemove: () -> Unit,
    onOpen: () -> Unit,
    isLoading: Boolean,
    isRefreshing: Boolean,
    isSaving: Boolean,
    extraActions: ActionPair?,
) {
    val busy = isLoading || isRefreshing || isSaving
    Column(Modifier.fillMaxWidth().clickable(onClick = onOpen).padding(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(server.name, Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
            server.status?.let { Text(it, style = MaterialTheme.typography.labelSmall) }
        }
        (server.error ?: server.detail)?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        Row {
            TextButton(onClick = onToggle, enabled = !busy) { Text(stringResource(R.string.mcp_toggle)) }
            TextButton(onClick = onRestart, enabled = !busy) { Text(stringResource(R.string.bot_restart)) }
            TextButton(onClick = onRemove, enabled = !busy) { Text(stringResource(R.string.workspaces_remove)) }
            if (extraActions != null) {
                TextButton(onClick = extraActions.first, enabled = !busy) { Text(stringResource(R.string.mcp_authenticate)) }
                TextButton(onClick = extraActions.second) { Text(stringResource(R.string.edit_label)) }
            }
        }
    }
}
