/*
 * The session drawer's list sections (app/chat2/SearchScreen.kt): the chat history, which is the
 * app's session list (app/shared/AppSupport.kt SessionListSection: search, pinned and project
 * groups) with the drawer's selection, the projects section and the workspace choice.
 */
package drawer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.List
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.common.projectKey
import app.home.SessionSummary
import app.shared.AppSupport
import com.dalvaro.andcode.R

/** What a chat row's menu asks for. */
enum class HistoryActionKind { PIN, RENAME, DELETE, MOVE }

/** A chat row's menu choice and the chat it was made on. */
data class HistoryAction(val kind: HistoryActionKind, val chat: SessionSummary)

/**
 * The chat history: the session list (search results, pinned and project groups) with the
 * drawer's selection. In [selectionMode] a tap toggles a chat's selection, otherwise it opens the
 * chat; a long press adds it to the selection; a row's menu offers pin, rename, delete and move (to the archive).
 */
@Composable
fun ChatHistoryList(
    chats: List<SessionSummary>,
    query: String,
    selection: Set<String>,
    selectionMode: Boolean,
    collapsedGroups: Set<String>,
    onToggleGroup: (String) -> Unit,
    onAction: (HistoryAction) -> Unit,
    onOpen: (SessionSummary) -> Unit,
    onSelectionChange: (Set<String>) -> Unit,
    activeSessionId: String,
) {
    val menuTarget = remember { mutableStateOf<SessionSummary?>(null) }
    AppSupport.SessionListSection(
        sessions = chats,
        query = query,
        selectedIds = selection,
        selectionMode = selectionMode,
        collapsedGroups = collapsedGroups,
        onToggleGroup = onToggleGroup,
        onSessionClick = { chat ->
            if (selectionMode) {
                onSelectionChange(if (chat.id in selection) selection - chat.id else selection + chat.id)
            } else {
                onOpen(chat)
            }
        },
        onSessionLongClick = { chat -> onSelectionChange(selection + chat.id) },
        onSessionMenu = { chat -> menuTarget.value = chat },
        activeSessionId = activeSessionId,
    )
    val target = menuTarget.value
    DropdownMenu(expanded = target != null, onDismissRequest = { menuTarget.value = null }) {
        if (target != null) {
            val labels = listOf(
                HistoryActionKind.PIN to stringResource(R.string.sessions_pinned),
                HistoryActionKind.RENAME to stringResource(R.string.rename_label),
                HistoryActionKind.DELETE to stringResource(R.string.delete),
                HistoryActionKind.MOVE to stringResource(R.string.drawer_archive),
            )
            for ((kind, label) in labels) {
                DropdownMenuItem(text = { Text(label) }, onClick = {
                    menuTarget.value = null
                    onAction(HistoryAction(kind, target))
                })
            }
        }
    }
}

/**
 * The projects section: a header that expands it, the chats' projects (a tap selects one), a
 * button to the projects screen and a field to add a project by its path.
 */
@Composable
fun ProjectsSection(
    chats: List<SessionSummary>,
    title: String,
    expanded: Boolean,
    onToggle: () -> Unit,
    onSelect: (String) -> Unit,
    onOpenAll: () -> Unit,
    adding: Boolean,
    onToggleAdding: () -> Unit,
    newPath: String,
    onNewPathChange: (String) -> Unit,
) {
    Column(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onToggle, modifier = Modifier.weight(1f)) {
                Text(title, Modifier.weight(1f), style = MaterialTheme.typography.labelLarge)
                Icon(if (expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown, contentDescription = null)
            }
            IconButton(onClick = onOpenAll) { Icon(Icons.Filled.List, contentDescription = null) }
            IconButton(onClick = onToggleAdding) { Icon(Icons.Filled.Add, contentDescription = null) }
        }
        if (expanded) {
            // One row per project, in the order the chats first name it.
            for (path in chats.map { projectKey(it.projectPath) }.filter { it.isNotBlank() }.distinct()) {
                Text(
                    path.substringAfterLast('/', path).ifBlank { path },
                    modifier = Modifier.fillMaxWidth().clickable { onSelect(path) }.padding(horizontal = 24.dp, vertical = 8.dp),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
        if (adding) {
            Row(Modifier.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = newPath,
                    onValueChange = onNewPathChange,
                    modifier = Modifier.weight(1f),
                    placeholder = { Text(stringResource(R.string.runtime_deployment_project_hint)) },
                    singleLine = true,
                )
                IconButton(onClick = { if (newPath.isNotBlank()) onSelect(newPath.trim()) }, enabled = newPath.isNotBlank()) {
                    Icon(Icons.Filled.Check, contentDescription = null)
                }
            }
        }
    }
}

/** The workspace choice: one row per workspace, [selected] checked; a tap selects another. */
@Composable
fun WorkspaceSelector(workspaces: List<String>, selected: String, onSelect: (String) -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        for (workspace in workspaces) {
            Row(
                Modifier.fillMaxWidth().clickable { onSelect(workspace) }.padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RadioButton(selected = workspace == selected, onClick = { onSelect(workspace) })
                Text(workspace, maxLines = 1)
            }
        }
    }
}
