/*
 * The project list: a search field, the switch that adds the folders of archived chats, and one
 * row per project with the backend it lives on; a row opens the project.
 */
package ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dalvaro.andcode.R
import projects.ProjectEntry
import projects.ProjectListState

/**
 * Holds no state of its own: each value comes from [state] and each edit goes out through a
 * callback, so the search field and the archived switch only move once the caller feeds the new
 * value back in through state.query and state.includeArchived.
 */
@Composable
fun ProjectListScreen(
    state: ProjectListState,
    onQueryChange: (String) -> Unit,
    onIncludeArchivedChange: (Boolean) -> Unit,
    onOpen: (ProjectEntry) -> Unit,
    onBack: () -> Unit,
) {
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        TextButton(onClick = onBack) { Text(stringResource(R.string.back)) }
        OutlinedTextField(
            state.query,
            onQueryChange,
            Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.search_hint)) },
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.route_projects_include_archived), Modifier.weight(1f))
            Switch(checked = state.includeArchived, onCheckedChange = onIncludeArchivedChange)
        }
        // The loading line and the error line are independent: both can show at once, and neither
        // hides the list below them.
        if (state.loading) Text(stringResource(R.string.loading))
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        LazyColumn {
            // Only state.visible is listed, so filtering by the query and the archived switch must
            // already be done in the state; items get no key, so rows are tracked by position.
            items(state.visible) { entry ->
                Column(Modifier.fillMaxWidth().clickable { onOpen(entry) }.padding(vertical = 8.dp)) {
                    Text(entry.project.name, style = MaterialTheme.typography.titleMedium)
                    // The backend's display name and the project's path are joined by a middle
                    // dot, e.g. name "Local" and path "/sdcard/app" give "Local · /sdcard/app".
                    Text("${entry.runtime.displayName} · ${entry.project.path}", style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}
