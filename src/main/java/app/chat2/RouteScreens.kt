/*
 * The screens RouteContent shows, each in its plainest form: a column of the state its route
 * carries, with the route's callbacks on buttons and rows.
 */
package app.chat2

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import app.chat.ui.AppSettingsState
import app.connection.ConnectionSelection
import app.connection.ConnectionStatus
import app.mcp.McpAddForm
import app.mcp.McpViewModel
import app.project.ProjectItem
import app.runtime2.ClaudeCodeUiState
import app.session.ActiveChatSession
import app.settings2.ActionLambda
import app.settings2.ClaudeSettingsActions
import app.settings2.SettingsNavigationAction
import app.settings2.codeViewerRoute
import app.workspace.CodeViewModel
import app.workspace.ScreenLambda
import app.theme.SyntaxTheme
import app.theme.SyntaxThemes
import androidx.compose.runtime.currentComposer
import app.workspace.ConnectionForm
import app.workspace.ConnectionViewModel
import app.workspace.FileBrowserViewModel
import com.dalvaro.andcode.R
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import app.dispatch2.ProjectActionsUiState
import app.dispatch2.ProjectActionsViewModel
import app.runtime2.RuntimeUtils
import app.workspace.TaskDispatcher
import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.CoroutineScope

/**
 * Shared frame for the route screens: a full-size column that scrolls vertically, padded 16dp with
 * 8dp between children. Its first child is a header row with an optional back button and the
 * title. The screen's content follows in the same column, directly under the header. Passing null
 * for onBack hides the back button, as onboarding does.
 */
@Composable
private fun ScreenColumn(title: String, onBack: (() -> Unit)?, content: @Composable () -> Unit) {
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (onBack != null) TextButton(onClick = onBack) { Text(stringResource(R.string.back)) }
            Text(title, style = MaterialTheme.typography.titleLarge)
        }
        content()
    }
}

/** Welcome, then either the local start or a remote server; both end in [onDone]. */
@Composable
internal fun OnboardingScreen(claudeManager: ConnectionViewModel, onDone: () -> Unit) {
    // Whether the remote form is shown. The value is kept across recompositions with a plain
    // remember, so it starts false again each time the screen enters composition.
    var remote by remember { mutableStateOf(false) }
    ScreenColumn(stringResource(R.string.onboarding_welcome_title), null) {
        Text(stringResource(R.string.onboarding_welcome_body))
        // The start button calls onDone straight away and saves nothing. The remote path reaches
        // onDone only after ConnectionFormFields has passed the health check and saved the
        // profile.
        Button(onClick = onDone) { Text(stringResource(R.string.onboarding_start)) }
        TextButton(onClick = { remote = !remote }) { Text(stringResource(R.string.onboarding_next_connection)) }
        // When remote turns false, the form fields leave composition and their remembered form is
        // dropped. Hiding and then showing the form therefore clears whatever was typed.
        if (remote) ConnectionFormFields(claudeManager, onDone)
    }
}

/** The remote-server form: checks the server, saves it as the selected connection and calls [onConnected]. */
@Composable
internal fun RemoteConnectionScreen(claudeManager: ConnectionViewModel, onConnected: () -> Unit, onBack: () -> Unit) {
    ScreenColumn(stringResource(R.string.route_remote_title), onBack) {
        // The status line appears only while a profile is selected. Any status other than
        // ConnectionStatus.Connected reads as disconnected.
        val state by claudeManager.connectionScreenState.collectAsState()
        state.selectedProfile?.let { profile ->
            val status = if (state.status == ConnectionStatus.Connected) R.string.route_connected else R.string.route_disconnected
            Text("${profile.name} · ${profile.baseUrl} · ${stringResource(status)}")
        }
        ConnectionFormFields(claudeManager, onConnected)
    }
}

@Composable
private fun ConnectionFormFields(claudeManager: ConnectionViewModel, onConnected: () -> Unit) {
    // The form lives only while these fields are composed. It starts as a default ConnectionForm
    // each time they enter composition and is never read back from the stored profiles.
    var form by remember { mutableStateOf(ConnectionForm()) }
    var message by remember { mutableStateOf<String?>(null) }
    var checking by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // This string is resolved during composition because stringResource cannot be called from the
    // coroutine's onFailure. It is shown when a failure carries no message.
    val failed = stringResource(R.string.error_generic)
    OutlinedTextField(form.baseUrl, { form = form.copy(baseUrl = it) }, Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.route_remote_url)) }, singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri))
    OutlinedTextField(form.name, { form = form.copy(name = it) }, Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.route_remote_name)) }, singleLine = true)
    OutlinedTextField(form.username, { form = form.copy(username = it) }, Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.route_remote_username)) }, singleLine = true)
    // The password is masked only on screen; form.password holds the plain text that checkHealth
    // and saveProfile receive.
    OutlinedTextField(form.password, { form = form.copy(password = it) }, Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.route_remote_password)) }, singleLine = true,
        visualTransformation = PasswordVisualTransformation())
    message?.let { Text(it) }
    // The checking flag disables the button while a check runs, so a second tap cannot launch
    // another check. A form that fails isValid also keeps the button disabled.
    Button(
        onClick = {
            checking = true
            message = null
            scope.launch {
                // The server must answer before it is saved; a failed check leaves the stored connections as they were.
                claudeManager.checkHealth(form)
                    .onSuccess {
                        // The save happens before onConnected, so whatever the caller does next
                        // runs after the profile has been handed to the view model.
                        claudeManager.saveProfile(form, true)
                        onConnected()
                    }
                    .onFailure { message = it.message ?: failed }
                // Runs after either outcome and re-enables the button. On failure the message
                // stays on screen until the next attempt clears it.
                checking = false
            }
        },
        enabled = !checking && form.isValid(),
    ) { Text(stringResource(R.string.route_remote_connect)) }
}

/** The OpenCode agent: the selected server, the default model, and the OpenCode settings pages. */
@Composable
internal fun OpenCodeSettingsScreen(selection: ConnectionSelection, settings: AppSettingsState, navController: NavHostController) {
    ScreenColumn(stringResource(R.string.route_opencode_title), { SettingsNavigationAction(navController, 15)() }) {
        val profile = selection.selectedProfile
        // Without a selected profile the line shows only the status; with one it reads "name ·
        // baseUrl · status".
        val status = stringResource(if (selection.status == ConnectionStatus.Connected) R.string.route_connected else R.string.route_disconnected)
        Text(if (profile == null) status else "${profile.name} · ${profile.baseUrl} · $status")
        // listOfNotNull drops null parts: provider "p" with model "m" gives "p/m", a model id
        // alone gives just "m", and neither gives "", which ifBlank turns into the automatic
        // label.
        val model = listOfNotNull(settings.providerId, settings.modelId).joinToString("/")
        Text("${stringResource(R.string.settings_model)}: ${model.ifBlank { stringResource(R.string.settings_model_automatic) }}")
        // Each pair gives a SettingsNavigationAction kind and its button's label. The buttons
        // appear in list order, and the kind is passed through unchanged on click.
        listOf(
            16 to R.string.route_opencode_android_setup,
            17 to R.string.providers_title,
            18 to R.string.route_opencode_model_visibility,
            19 to R.string.route_system_prompt_title,
            20 to R.string.route_mcp_title,
        ).forEach { (kind, label) ->
            TextButton(onClick = { SettingsNavigationAction(navController, kind)() }) { Text(stringResource(label)) }
        }
    }
}

/** The Claude Code system-prompt presets: choose one, delete an own one, add one. */
@Composable
internal fun SystemPromptScreen(claude: ClaudeCodeUiState, actions: ClaudeSettingsActions, navController: NavHostController) {
    ScreenColumn(stringResource(R.string.route_system_prompt_title), { navController.popBackStack() }) {
        // One row per preset, in list order. The radio button is selected when the preset's id
        // equals claude.systemPromptId, so at most one row shows as chosen unless ids repeat.
        claude.systemPromptPresets.forEach { preset ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                RadioButton(selected = claude.systemPromptId == preset.id, onClick = { actions.onSelectSystemPrompt(preset.id) })
                Column(Modifier.weight(1f)) {
                    Text(preset.name, style = MaterialTheme.typography.titleMedium)
                    Text(preset.prompt, style = MaterialTheme.typography.bodySmall, maxLines = 3)
                }
                // Only presets whose builtIn is false get a delete button.
                if (!preset.builtIn) {
                    TextButton(onClick = { actions.onDeleteSystemPromptPreset(preset.id) }) { Text(stringResource(R.string.delete)) }
                }
            }
        }
        // The new-preset fields survive recomposition while the screen stays open. The save button
        // clears them.
        var name by remember { mutableStateOf("") }
        var prompt by remember { mutableStateOf("") }
        Text(stringResource(R.string.route_system_prompt_new), style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.route_remote_name)) })
        OutlinedTextField(prompt, { prompt = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.route_system_prompt_text)) })
        // The name is trimmed before saving but the prompt is passed as typed. Because isNotBlank
        // is checked, fields that hold only spaces keep the button disabled.
        Button(
            onClick = {
                actions.onSaveSystemPromptPreset(name.trim(), prompt, null)
                name = ""
                prompt = ""
            },
            enabled = name.isNotBlank() && prompt.isNotBlank(),
        ) { Text(stringResource(R.string.save)) }
    }
}

/** MCP: the servers of the selected backend (connect or disconnect each) and the per-agent pages. */
@Composable
internal fun McpOverviewScreen(runtime: ActiveChatSession?, mcp: McpViewModel?, navController: NavHostController) {
    ScreenColumn(stringResource(R.string.route_mcp_title), { navController.popBackStack() }) {
        // RouteContent's MCP route builds mcp only when a runtime exists, so both are null
        // together. The per-agent links below this block still show when they are.
        if (runtime != null && mcp != null) {
            // Keyed on the view model, so the refresh runs once per McpViewModel. A different
            // runtime gets a view model under a different key, which runs its own refresh.
            LaunchedEffect(mcp) { mcp.refresh() }
            val state by mcp.uiState.collectAsState()
            Text(runtime.displayName, style = MaterialTheme.typography.titleMedium)
            if (state.isRefreshing) Text(stringResource(R.string.loading))
            state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // The "none" text needs both an empty list and no refresh in progress. During the
            // first load the screen therefore shows loading rather than an empty message, with any
            // error above it.
            if (!state.isRefreshing && state.servers.isEmpty()) Text(stringResource(R.string.route_mcp_none))
            state.servers.forEach { server ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(server.name)
                        Text(server.status.orEmpty(), style = MaterialTheme.typography.bodySmall)
                    }
                    TextButton(onClick = { mcp.toggle(server) }) {
                        // The label depends on an exact "connected" status. Any other value,
                        // including null, offers connect; mcp.toggle receives the server either
                        // way.
                        Text(stringResource(if (server.status == "connected") R.string.route_runtime_disconnect else R.string.route_runtime_connect))
                    }
                    TextButton(onClick = { mcp.remove(server) }) { Text(stringResource(R.string.mcp_sign_out)) }
                }
            }
            McpAddForm(mcp)
        }
        // These strings are navigated to as they are. Each must match a destination registered in
        // the nav graph, or NavController.navigate throws IllegalArgumentException.
        listOf(
            "settings-mcp-claude" to R.string.route_mcp_claude,
            "settings-mcp-antigravity" to R.string.route_mcp_antigravity,
            "settings-mcp-codex" to R.string.route_mcp_codex,
            "settings-server-info" to R.string.route_mcp_server_info,
        ).forEach { (route, label) ->
            TextButton(onClick = { navController.navigate(route) }) { Text(stringResource(label)) }
        }
    }
}

/** A workspace: its files on the backend it lives on; a folder opens, a file opens in the code viewer. */
@Composable
internal fun WorkspaceDetailScreen(
    workspace: ProjectItem?,
    session: ActiveChatSession?,
    files: FileBrowserViewModel?,
    navController: NavHostController,
) {
    // A plain column is used here instead of ScreenColumn because the LazyColumn below cannot be
    // measured inside a vertically scrolling parent, which gives it unbounded height.
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = { navController.popBackStack() }) { Text(stringResource(R.string.back)) }
            Text(workspace?.name ?: stringResource(R.string.route_workspace_none), style = MaterialTheme.typography.titleLarge)
        }
        // The project actions appear whenever a workspace is selected, even when no session or
        // file browser exists.
        if (workspace != null) ProjectActionsSection(workspace, navController)
        // Leaves only the column's content. The header and the project actions above stay on
        // screen.
        if (workspace == null || session == null || files == null) return@Column
        Text("${session.displayName} · ${workspace.path}", style = MaterialTheme.typography.bodySmall)
        val state by files.state.collectAsState()
        // The ".." row appears when the browser's path differs from the workspace path without its
        // trailing slash. For example, workspace "/w/" with state.path "/w/src" shows it, and
        // tapping it navigates to "/w". A parent that comes out blank becomes "/".
        if (state.path != workspace.path.trimEnd('/')) {
            TextButton(onClick = { files.navigate(state.path.substringBeforeLast('/').ifBlank { "/" }) }) { Text("..") }
        }
        if (state.loading) Text(stringResource(R.string.loading))
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        LazyColumn {
            // Rows are keyed by position. A node counts as a folder only when its type is exactly
            // "directory", and folders are drawn with a trailing slash.
            items(state.items) { node ->
                Text(
                    if (node.type == "directory") "${node.name}/" else node.name,
                    Modifier.fillMaxWidth().clickable {
                        if (node.type == "directory") {
                            files.navigate(node.absolute)
                        } else {
                            // For example, workspace "/w/" and file "/w/src/a.kt" give "src/a.kt".
                            // A file outside that prefix keeps its absolute path, because
                            // removePrefix leaves it unchanged. The route carries session.id,
                            // which RouteContent's code-viewer branch reads back as runtimeId.
                            val relative = node.absolute.removePrefix(workspace.path.trimEnd('/') + "/")
                            navController.navigate(codeViewerRoute(session.id, workspace.path, relative))
                        }
                    }.padding(vertical = 8.dp),
                )
            }
        }
    }
}

/** A file of a workspace: its text, editable and saved when it lies below the workspace. */
@Composable
internal fun CodeViewerScreen(workspaceName: String?, filePath: String, code: CodeViewModel?, navController: NavHostController, syntaxTheme: String = "one-dark") {
    // A null workspace name leaves only the file path as the title.
    ScreenColumn(listOfNotNull(workspaceName, filePath).joinToString(" · "), { navController.popBackStack() }) {
        // code is null when RouteContent finds no runtime for the route's runtimeId. In that case
        // only the error line is shown, and the rest of the content is skipped.
        if (code == null) {
            Text(stringResource(R.string.route_code_no_backend), color = MaterialTheme.colorScheme.error)
            return@ScreenColumn
        }
        val state by code.uiState.collectAsState()
        if (state.loading) Text(stringResource(R.string.loading))
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        state.communicationError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // The editor appears only when code.pathInfo is set and the file has loaded without error;
        // every other state falls through to the read-only lines. Typing writes into code.state
        // through MutableStateFlow.update.
        if (code.pathInfo != null && !state.loading && state.error == null) {
            OutlinedTextField(
                state.content,
                { text -> code.state.update { it.copy(content = text) } },
                Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
            )
            // The button is enabled only while state.dirty is true and no save is running.
            Button(onClick = { ActionLambda(code, 8)() }, enabled = state.dirty && !state.saving) { Text(stringResource(R.string.save)) }
        } else {
            // Each line drawn by the viewer's line renderer in the syntax theme the settings name.
            val theme = SyntaxThemes.themes[syntaxTheme] as? SyntaxTheme ?: SyntaxThemes.oneDarkSyntax
            // lines() splits on \n, \r\n and \r. Empty content still yields one empty line, so one
            // row is drawn.
            val lines = state.content.lines()
            // One search state and one wrap state, starting as "" and true, are shared by every
            // line the renderer draws.
            val search = remember { mutableStateOf<Any?>("") }
            val wrap = remember { mutableStateOf<Any?>(true) }
            // The renderer is called directly, once per line index, with the current composer and
            // 0. All lines are composed at once, since nothing here is lazy.
            lines.indices.forEach { ScreenLambda(lines, theme, search, wrap, 0)(null, it, currentComposer, 0) }
        }
    }
}

/**
 * The open project's terminal (TaskDispatcher's terminal kind) and its actions bar over the app's project actions
 * view model (the one MainNavHost hands the chat, held by the activity): the project's actions load when the page
 * opens (TaskDispatcher kind 16), and an interactive action's terminal request opens the terminal route.
 */
@Suppress("UNCHECKED_CAST")
@Composable
private fun ProjectActionsSection(workspace: ProjectItem, navController: NavHostController) {
    // The screen must be hosted directly in a ComponentActivity context; any other LocalContext
    // makes this cast throw ClassCastException.
    val activity = LocalContext.current as ComponentActivity
    val app = activity.application as AndCodeApplication
    // Scoped to the activity's ViewModelStore, so every caller using the activity as owner gets
    // the same instance, and it outlives this route. The factory runs only when none exists yet.
    val actions = viewModel<ProjectActionsViewModel>(activity, factory = ViewModelFactory { ServiceProvider(app, 1)() as ProjectActionsViewModel })
    // Keyed on the workspace path, so the call runs again whenever the page shows a different
    // workspace.
    LaunchedEffect(actions, workspace.path) { TaskDispatcher(actions, 16, workspace.path)() }
    // The held state starts with the current uiState value, so the first frame already has state
    // to draw. The collector then copies each later emission into it.
    val held = remember(actions) { mutableStateOf<Any?>(actions.uiState.value) }
    LaunchedEffect(actions) { actions.uiState.collect { held.value = it } }
    val state = held.value as ProjectActionsUiState
    // Remembered per view model and nav controller. It receives the held state, so it sees the
    // latest emission when it runs.
    val openTerminal = remember(actions, navController) { AnalyticsReportAction(actions, navController, held, null) }
    // Keyed on state.terminalRequest, so the block is cancelled and restarted each time the
    // request value changes, including when it changes to null.
    LaunchedEffect(state.terminalRequest, block = openTerminal as suspend CoroutineScope.() -> Unit)
    TextButton(onClick = { TaskDispatcher(navController, 21, workspace)() }) { Text(stringResource(R.string.terminal)) }
    RuntimeUtils.ProjectActionsBar(state, actions)
}
