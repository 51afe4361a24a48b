/*
 * Draws the session drawer's pieces: the rows of a session list, the collapsible group headers and
 * the question asked before a bulk delete. None of these composables keeps state of its own.
 * Selection, collapse and the active session come in as parameters, and each tap goes out through
 * a callback, so the caller owns the state and recomposes with new values. SectionHeader and
 * ProjectHeader both draw through GroupHeader and differ only in text color.
 */
package app.sessions

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.home.SessionSummary

/**
 * The drawer's rows: a tap, a long press (which starts selection) and the row's menu button go to
 * the callbacks; selected rows show a check, the active session is highlighted.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SessionRows(
    sessions: List<SessionSummary>,
    selectedIds: Set<String>,
    selectionMode: Boolean,
    showProject: Boolean,
    onClick: (SessionSummary) -> Unit,
    onLongClick: (SessionSummary) -> Unit,
    onMenu: (SessionSummary) -> Unit,
    activeSessionId: String,
) {
    Column {
        for (session in sessions) {
            // A row is highlighted when it is the active session or its id is selected, so a
            // selected id highlights the row even when selectionMode is false.
            val highlighted = session.id == activeSessionId || session.id in selectedIds
            // The whole row takes taps and long presses, and each callback gets this row's
            // session; the menu button below handles its own click.
            Row(
                Modifier.fillMaxWidth()
                    .background(if (highlighted) MaterialTheme.colorScheme.secondaryContainer else Color.Transparent)
                    .combinedClickable(onClick = { onClick(session) }, onLongClick = { onLongClick(session) })
                    .padding(start = 16.dp, top = 4.dp, bottom = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The check needs both selectionMode and a selected id, so a selected id alone
                // only highlights the row.
                if (selectionMode && session.id in selectedIds) Icon(Icons.Filled.Check, contentDescription = null)
                // weight(1f) gives the text the width left over by the check and the menu button,
                // so a long title is cut with an ellipsis instead of pushing the button out.
                Column(Modifier.weight(1f)) {
                    Text(session.title, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
                    if (showProject) {
                        Text(session.projectPath, maxLines = 1, style = MaterialTheme.typography.labelSmall)
                    }
                }
                // In selection mode the menu button is hidden, which leaves tap and long press as
                // the row's only actions.
                if (!selectionMode) {
                    IconButton(onClick = { onMenu(session) }) { Icon(Icons.Filled.MoreVert, contentDescription = null) }
                }
            }
        }
    }
}

/** A group's header; a tap collapses or expands the group. */
@Composable
fun SectionHeader(title: String, collapsed: Boolean, onToggle: () -> Unit) {
    GroupHeader(title, collapsed, onToggle, MaterialTheme.colorScheme.primary)
}

/** A project group's header, [label] being the project's folder name. */
@Composable
fun ProjectHeader(label: String, collapsed: Boolean, onToggle: () -> Unit) {
    GroupHeader(label, collapsed, onToggle, MaterialTheme.colorScheme.onSurfaceVariant)
}

@Composable
private fun GroupHeader(title: String, collapsed: Boolean, onToggle: () -> Unit, color: Color) {
    // The whole header width is the toggle target; the arrow points down while collapsed and up
    // while expanded.
    TextButton(onClick = onToggle, modifier = Modifier.fillMaxWidth()) {
        // weight(1f) pushes the arrow to the header's right end.
        Text(title, Modifier.weight(1f), color = color, style = MaterialTheme.typography.labelLarge)
        Icon(if (collapsed) Icons.Filled.KeyboardArrowDown else Icons.Filled.KeyboardArrowUp, contentDescription = null)
    }
}

/** Asks before [count] selected sessions are deleted. */
@Composable
fun DeleteSessionsDialog(count: Int, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // A dismissal and Cancel both call onDismiss, and only Delete confirms; a count of 3, for
    // example, gives the title "Delete 3?".
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirm) { Text("Delete") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text("Delete $count?") },
    )
}
