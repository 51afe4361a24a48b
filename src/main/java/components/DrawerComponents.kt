/*
 * The session drawer's small parts (app/chat2/SearchScreen.kt): the header, the new-chat button,
 * the usage line, the promo banner, the history search field, the row that searches for the typed
 * text, the selection toolbar and the bottom navigation buttons. Each shows what its caller hands
 * it and reports taps through the caller's callbacks.
 */
package components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.List
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dalvaro.andcode.R

/** The drawer's title line: the app's name. */
@Composable
fun DrawerHeader() {
    Text(
        stringResource(R.string.app_name),
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        style = MaterialTheme.typography.titleLarge,
    )
}

/** One button of the bottom navigation row: its icon over its label. */
@Composable
fun DrawerNavButton(icon: ImageVector, label: String, modifier: Modifier, onClick: () -> Unit) {
    Column(modifier.clickable(onClick = onClick).padding(4.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(icon, contentDescription = label)
        Text(label, style = MaterialTheme.typography.labelSmall, maxLines = 1)
    }
}

/** The field that filters the chat history; every edit goes to [onQueryChange]. */
@Composable
fun HistorySearchField(query: String, onQueryChange: (String) -> Unit) {
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
        placeholder = { Text(stringResource(R.string.search_hint)) },
        leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
        singleLine = true,
    )
}

/** Starts a new chat. */
@Composable
fun NewChatButton(onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Icon(Icons.Filled.Add, contentDescription = null)
    }
}

/** How much of the limit is used ([used] of [limit]); a tap opens the usage report. */
@Composable
fun UsageIndicator(used: Int, limit: Int, onClick: () -> Unit) {
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 8.dp)) {
        // A limit of zero or less shows an empty bar rather than dividing by it.
        LinearProgressIndicator(
            progress = { if (limit > 0) (used.toFloat() / limit).coerceIn(0f, 1f) else 0f },
            modifier = Modifier.fillMaxWidth(),
        )
        Text("$used / $limit", style = MaterialTheme.typography.labelSmall)
    }
}

/** The promo banner, shown only while [visible]; a tap goes to [onClick]. */
@Composable
fun PromoBanner(visible: Boolean, onClick: () -> Unit) {
    if (!visible) return
    IconButton(onClick = onClick) {
        Icon(Icons.Filled.Star, contentDescription = null)
    }
}

/** A row offering to search for [query]; a tap goes to [onClick]. */
@Composable
fun SearchActionRow(query: String, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Filled.Search, contentDescription = null)
        Text(query, modifier = Modifier.padding(start = 8.dp), maxLines = 1)
    }
}

/**
 * The toolbar of selection mode: the count of selected chats, clear, delete, move, pin (unpin when
 * [allPinned]) and, when [onRename] is given, rename.
 */
@Composable
fun SelectionToolbar(
    count: Int,
    allPinned: Boolean,
    onClear: () -> Unit,
    onDelete: () -> Unit,
    onMove: () -> Unit,
    onPin: () -> Unit,
    onRename: (() -> Unit)?,
) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onClear) { Icon(Icons.Filled.Close, contentDescription = null) }
        Text(count.toString(), modifier = Modifier.weight(1f))
        IconButton(onClick = onDelete) { Icon(Icons.Filled.Delete, contentDescription = stringResource(R.string.delete)) }
        IconButton(onClick = onMove) { Icon(Icons.Outlined.List, contentDescription = stringResource(R.string.drawer_archive)) }
        TextButton(onClick = onPin) {
            Icon(if (allPinned) Icons.Filled.Star else Icons.Outlined.Check, contentDescription = stringResource(R.string.sessions_pinned))
        }
        if (onRename != null) {
            IconButton(onClick = onRename) { Icon(Icons.Filled.Edit, contentDescription = stringResource(R.string.rename_label)) }
        }
    }
}
