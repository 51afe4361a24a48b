/*
 * The workspaces route: the saved server connections (choose, test, remove, add one), the working
 * folders as projects (open, remove from the list, delete the folder on this device), the registered local
 * runtimes (the local runtime, Claude Code, Codex, Antigravity; the one chosen runs the chat), and the
 * folder picker that adds a folder of the local environment or of the device.
 */
package app.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.selection.selectable
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.platform.testTag
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalContext
import app.session.ProviderLocation
import com.dalvaro.andcode.AndCodeApplication
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.connection.ConnectionStatus
import app.project.ProjectItem
import app.workspace.ConnectionForm
import app.workspace.ConnectionScreenState
import com.dalvaro.andcode.R

/**
 * Lays out one scrolling list with five sections in order: the header, the saved profiles, the
 * add-connection form, the folder buttons and saved paths, and the local runtimes. Two dialogs sit
 * outside the list: a delete failure and the folder picker. Each user action goes straight to one
 * callback, so the screen holds only the three form fields as its own state.
 */
@Composable
fun ConnectionScreen(
    state: ConnectionScreenState,
    onRuntimeSelected: (String) -> Unit,
    onConnect: (ConnectionForm) -> Unit,
    onDisconnect: (String) -> Unit,
    onDemo: () -> Unit,
    onRefresh: () -> Unit,
    onSelectProject: (ProjectItem) -> Unit,
    onPickDeviceFolder: () -> Unit,
    onOpenWorkspaceSelection: () -> Unit,
    onBrowseFolder: () -> Unit,
    onBrowseInto: (String) -> Unit,
    onBrowseUp: () -> Unit,
    onAddFolder: () -> Any?,
    onDismissPicker: () -> Unit,
    onGrantStorageAccess: (Boolean) -> Unit,
    onRemoveProject: (String) -> Unit,
    onDeleteProjectFiles: (String) -> Unit,
    onDismissDeleteFailure: (String) -> Unit,
    onOpenSettings: () -> Unit,
) {
    // The form fields use remember, not rememberSaveable, so typed text survives recomposition but
    // is lost when the activity is recreated.
    var name by remember { mutableStateOf("") }
    var url by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    val folders = state.folders
    // The runtime list and the active runtime come from the application's registry rather than
    // from state, so the runtime rows recompose on their own when either flow emits.
    val registry = (LocalContext.current.applicationContext as AndCodeApplication).runtimeRegistry()
    val runtimes by registry.runtimes.collectAsState()
    val active by registry.activeRuntime.collectAsState()
    LazyColumn(Modifier.fillMaxSize().padding(16.dp).testTag("workspaces"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = onRefresh) { Text(stringResource(R.string.workspaces_refresh)) }
                TextButton(onClick = onOpenSettings) { Text(stringResource(R.string.nav_settings)) }
            }
            // Every status other than Connected shows the disconnected text.
            Text(
                stringResource(
                    if (state.status == ConnectionStatus.Connected) R.string.workspaces_status_connected else R.string.status_disconnected,
                ),
            )
        }
        // The keys are prefixed "profile:", "path:" and "runtime:" because all sections share one
        // LazyColumn, whose keys must be unique. A path and a profile id with the same text would
        // otherwise clash.
        items(state.profiles, key = { "profile:" + it.id }) { profile ->
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // The button is checked only when this profile is selected and the status is
                // Connected. A profile that is selected but disconnected shows unchecked. Tapping
                // it passes the profile id to onRuntimeSelected.
                RadioButton(profile.id == state.selectedProfile?.id && state.status == ConnectionStatus.Connected, { onRuntimeSelected(profile.id) })
                Column(Modifier.weight(1f)) {
                    Text(profile.name.ifBlank { profile.baseUrl })
                    Text(profile.baseUrl)
                }
                // The test button appears only on the selected profile.
                if (profile.id == state.selectedProfile?.id) {
                    TextButton(onClick = onDemo) { Text(stringResource(R.string.workspaces_test)) }
                }
                // Built-in profiles get no delete button. For other profiles, delete calls
                // onDisconnect with the profile id.
                if (!profile.isBuiltIn) {
                    TextButton(onClick = { onDisconnect(profile.id) }) { Text(stringResource(R.string.delete)) }
                }
            }
        }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                OutlinedTextField(name, { name = it }, label = { Text(stringResource(R.string.workspaces_name)) })
                OutlinedTextField(url, { url = it }, label = { Text(stringResource(R.string.workspaces_url)) })
                OutlinedTextField(password, { password = it }, label = { Text(stringResource(R.string.workspaces_password)) })
                // The form is rebuilt on each recomposition from the current fields, so the
                // button's enabled state follows form.isValid() as the user types.
                val form = ConnectionForm(name = name, baseUrl = url, password = password)
                // The fields are cleared only after onConnect has received the form built from
                // their values.
                TextButton(onClick = { onConnect(form); name = ""; url = ""; password = "" }, enabled = form.isValid()) {
                    Text(stringResource(R.string.workspaces_add_connection))
                }
            }
        }
        item {
            Text(stringResource(R.string.workspace_selected))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = onBrowseFolder) { Text(stringResource(R.string.workspaces_add_folder)) }
                TextButton(onClick = onPickDeviceFolder) { Text(stringResource(R.string.workspaces_device_folder)) }
                TextButton(onClick = onOpenWorkspaceSelection) { Text(stringResource(R.string.workspaces_select)) }
            }
        }
        // Each saved path becomes a row whose text opens it as a project.
        items(state.customPaths, key = { "path:$it" }) { path ->
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // The project's name is the last path segment: "/home/me/app" gives "app". A path
                // without '/' is used whole.
                Text(
                    path,
                    Modifier.weight(1f).clickable { onSelectProject(ProjectItem(path, path.substringAfterLast('/'), path)) },
                )
                TextButton(onClick = { onRemoveProject(path) }) { Text(stringResource(R.string.workspaces_remove)) }
                // Delete is disabled while the path is in folders.deleting, so a second delete of
                // the same folder can't start from here while one is pending.
                TextButton(onClick = { onDeleteProjectFiles(path) }, enabled = path !in folders.deleting) {
                    Text(stringResource(R.string.delete))
                }
            }
        }
        // Only runtimes whose location is LOCAL are listed.
        items(runtimes.filter { it.location == ProviderLocation.LOCAL }, key = { "runtime:" + it.id }) { runtime ->
            val chosen = runtime.id == active?.id
            // The whole row is selectable with the radio-button role, and the RadioButton below
            // gets a null onClick, so a tap anywhere on the row counts as one selection.
            Row(Modifier.fillMaxWidth().selectable(chosen, role = Role.RadioButton) { onRuntimeSelected(runtime.id) }, verticalAlignment = Alignment.CenterVertically) {
                RadioButton(chosen, null)
                Text(runtime.displayName)
            }
        }
    }
    // Only the first failed path is shown at a time. Both the dismiss request and the OK button
    // pass that path to onDismissDeleteFailure.
    folders.deleteErrors.firstOrNull()?.let { failed ->
        AlertDialog(
            onDismissRequest = { onDismissDeleteFailure(failed) },
            confirmButton = { TextButton(onClick = { onDismissDeleteFailure(failed) }) { Text(stringResource(android.R.string.ok)) } },
            text = { Text(stringResource(R.string.workspaces_delete_failed, failed)) },
        )
    }
    val picker = state.picker
    // The picker dialog is shown only while picker.visible is true. Its title is the current path,
    // and the confirm button calls onAddFolder, whose return value is ignored.
    if (picker.visible) {
        AlertDialog(
            onDismissRequest = onDismissPicker,
            title = { Text(picker.path) },
            text = {
                // Scrolls, so a long listing keeps every folder within reach.
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // The unavailable note is shown above the listing rather than in its place, so
                    // any directories still render below it.
                    if (picker.unavailable) Text(stringResource(R.string.workspaces_picker_unavailable))
                    // The storage-access button appears only when device storage isn't available,
                    // and it always passes true.
                    if (!picker.deviceStorageAvailable) {
                        TextButton(onClick = { onGrantStorageAccess(true) }) { Text(stringResource(R.string.workspaces_storage_access)) }
                    }
                    // The ".." entry is hidden at "/", so browsing can't go above the root from
                    // here.
                    if (picker.path != "/") TextButton(onClick = onBrowseUp) { Text("..") }
                    picker.directories.forEach { directory ->
                        Text(directory, Modifier.fillMaxWidth().clickable { onBrowseInto(directory) }.padding(8.dp))
                    }
                }
            },
            confirmButton = { TextButton(onClick = { onAddFolder() }) { Text(stringResource(R.string.workspaces_add_folder)) } },
            dismissButton = { TextButton(onClick = onDismissPicker) { Text(stringResource(R.string.cancel)) } },
        )
    }
}
