/*
 * Two destinations of the navigation graph, told apart by the constructor used. The Claude Code agent page
 * ("settings-agent-claude") shows the CLI's install, update and sign-in state with the actions of
 * ClaudeSettingsActions, its permission mode, the selected system prompt preset (edited on "settings-system-prompt")
 * and the switch that imports Claude Code's terminal sessions. The message search ("search") runs the session search
 * over the chats the session manager lists, shows its progress and hits, and opens the chat of a hit.
 */
package app.chat2

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.browser.openExternalUrl
import app.chat.SettingsStateProvider
import app.chat.ui.AppSettingsState
import app.chat.ui.AppSettingsStore
import app.runtime2.AwaitingBrowserState
import app.runtime2.ClaudeCodeUiState
import app.runtime2.FailedResult2
import app.runtime2.LoginFailed
import app.runtime2.PermissionMode
import app.runtime2.QuestionItem
import app.runtime2.ReadyStatus
import app.runtime2.SignedIn
import app.runtime2.VerifyingState
import app.session.MessageSearchProgress
import app.session.SessionSearch
import app.workspace.ConnectionScreenState
import app.settings2.ActionDispatcher
import app.settings2.ClaudeSettingsActions
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.channelFlow

/**
 * Both destinations keep their arguments in the same untyped slots, and the search flag decides
 * how they are read. On the agent page, first is the actions, second the agent-settings provider,
 * third the context, fifth the app-settings provider and sixth the store. In the search, first is
 * the application, second the pending requests, third the current session, fifth the query and
 * sixth the pending chat. Each composable casts the slots for its own constructor, so reading them
 * under the other flag throws ClassCastException.
 */
@Suppress("UNCHECKED_CAST")
class SettingsDetailRouteContent private constructor(
    private val search: Boolean,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val navigator: NavHostController,
    private val fifth: Any?,
    private val sixth: Any?,
) {
    /** The Claude Code agent page: the CLI's state comes from [agentSettings] (the connection screen's state), the app settings from [settings]. */
    constructor(
        actions: ClaudeSettingsActions,
        agentSettings: SettingsStateProvider,
        navigator: NavHostController,
        context: Context,
        settings: SettingsStateProvider,
        store: AppSettingsStore,
    ) : this(false, actions, agentSettings, context, navigator, settings, store)

    /** The message search: [query] keeps the search text; a hit opens through [currentSession] and [pendingChat]. */
    constructor(
        app: AndCodeApplication,
        requests: PendingRequests,
        currentSession: MutableState<*>,
        navigator: NavHostController,
        query: MutableState<*>,
        pendingChat: MutableState<*>,
    ) : this(true, app, requests, currentSession, navigator, query, pendingChat)

    /**
     * Draws the shared frame: a back button and a title chosen by the search flag, then the body
     * of the one destination this instance was built for.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        Column(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Back pops the navigator's back stack, the same NavHostController that both
                // constructors receive.
                TextButton(onClick = { navigator.popBackStack() }) { Text(stringResource(R.string.back)) }
                Text(
                    stringResource(if (search) R.string.search_hint else R.string.claude_settings_title),
                    style = MaterialTheme.typography.titleLarge,
                )
            }
            // Nothing else checks the flag, so this branch is the only place the two destinations
            // part.
            if (search) MessageSearch() else ClaudeSettings()
        }
    }

    @Composable
    private fun ClaudeSettings() {
        val actions = first as ClaudeSettingsActions
        // Both providers are called as plain functions on each recomposition, and this one is cast
        // to the connection screen's state, so the page shows whatever they return at that moment.
        val state = ((second as () -> Any?)() as ConnectionScreenState).claude
        val context = third as Context
        val settings = (fifth as () -> Any?)() as AppSettingsState
        // Remembered with the store slot as key, so recomposition reuses one dispatcher and builds
        // a new one only when a different store arrives.
        val setImport = remember(sixth) { ActionDispatcher(sixth as AppSettingsStore, 17) }
        Column(modifier = Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // An installed CLI with no known version still uses the installed string, with an
            // empty version.
            Text(
                if (state.installed) stringResource(R.string.claude_settings_installed, state.version ?: "")
                else stringResource(R.string.claude_settings_not_installed)
            )
            // Idle shows nothing, a failure shows its message, a ready result shows the installed
            // version, and every other install state counts as in progress and shows an
            // indeterminate bar.
            when (val install = state.install) {
                QuestionItem.Idle -> Unit
                is FailedResult2 -> Text(install.message, color = MaterialTheme.colorScheme.error)
                is ReadyStatus -> Text(stringResource(R.string.claude_settings_installed, install.version))
                else -> LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            // A removal error shows whatever the install state is.
            state.removal.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Install appears only while the CLI is missing, and update and remove only once
                // it is installed. Refresh is offered in both cases.
                if (!state.installed) {
                    Button(onClick = actions.onInstall) { Text(stringResource(R.string.claude_settings_install)) }
                } else {
                    Button(onClick = actions.onUpdate) { Text(stringResource(R.string.claude_settings_update)) }
                    TextButton(onClick = actions.onRemove) { Text(stringResource(R.string.claude_settings_remove)) }
                }
                TextButton(onClick = actions.onRefresh) { Text(stringResource(R.string.claude_settings_refresh)) }
            }
            // Sign-in and the permission mode need an installed CLI, so neither shows before
            // install.
            if (state.installed) {
                ClaudeSignIn(state, actions, context)
                Text(stringResource(R.string.claude_settings_permission_mode), style = MaterialTheme.typography.titleMedium)
                // Each PermissionMode entry gets a row. Tapping the row or its radio sends the
                // same callback, and the radio follows state.permissionMode, so it only moves once
                // the state reports the new mode.
                PermissionMode.entries.forEach { mode ->
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { actions.onSelectPermissionMode(mode) },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(selected = state.permissionMode == mode, onClick = { actions.onSelectPermissionMode(mode) })
                        Text(mode.wireName)
                    }
                }
            }
            Text(stringResource(R.string.claude_settings_system_prompt), style = MaterialTheme.typography.titleMedium)
            // No preset with a matching id, including a null systemPromptId, shows the "none"
            // text.
            Text(state.systemPromptPresets.firstOrNull { it.id == state.systemPromptId }?.name
                ?: stringResource(R.string.claude_settings_system_prompt_none))
            // The preset is edited on its own destination, and popping back returns to this page.
            TextButton(onClick = { navigator.navigate("settings-system-prompt") }) {
                Text(stringResource(R.string.claude_settings_system_prompt_edit))
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.claude_settings_import_sessions), modifier = Modifier.weight(1f))
                // The switch shows the stored setting, and a toggle only goes through the
                // dispatcher, so the switch flips once the settings state carries the new value.
                Switch(checked = settings.claudeImportTerminalSessions, onCheckedChange = { setImport(it) })
            }
        }
    }

    @Composable
    private fun ClaudeSignIn(state: ClaudeCodeUiState, actions: ClaudeSettingsActions, context: Context) {
        // The auth states split four ways: signed in, waiting for a browser code, verifying, and
        // any other state, which offers sign-in.
        when (val auth = state.auth) {
            is SignedIn -> {
                Text(stringResource(R.string.claude_settings_signed_in, auth.account))
                TextButton(onClick = actions.onSignOut) { Text(stringResource(R.string.claude_settings_sign_out)) }
            }
            is AwaitingBrowserState -> {
                // The code is remembered inside this branch, so it is dropped whenever the auth
                // state leaves AwaitingBrowserState, and a new sign-in starts with an empty field.
                var code by remember { mutableStateOf("") }
                // The sign-in URL shows as a button that opens it outside the app through the
                // context.
                TextButton(onClick = { openExternalUrl(context, auth.url) }) { Text(auth.url) }
                // The CLI's own words so far, such as its answer to a code it refused.
                if (auth.transcript.isNotBlank()) Text(auth.transcript.trim())
                OutlinedTextField(value = code, onValueChange = { code = it }, label = { Text(stringResource(R.string.claude_settings_code)) })
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Submit is enabled only for a non-blank code, and the code is sent as typed,
                    // without trimming.
                    Button(onClick = { actions.onSubmitCode(code) }, enabled = code.isNotBlank()) { Text(stringResource(R.string.claude_settings_submit)) }
                    TextButton(onClick = actions.onCancelSignIn) { Text(stringResource(R.string.cancel)) }
                }
            }
            is VerifyingState -> {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                if (auth.transcript.isNotBlank()) Text(auth.transcript.trim())
            }
            else -> {
                // Only LoginFailed adds an error line. Any other state here just offers the
                // sign-in button.
                if (auth is LoginFailed) Text(auth.message, color = MaterialTheme.colorScheme.error)
                Button(onClick = actions.onSignIn) { Text(stringResource(R.string.claude_settings_sign_in)) }
            }
        }
    }

    @Composable
    private fun MessageSearch() {
        val app = first as AndCodeApplication
        // Session ids with a request in flight come in as state, and rows for those sessions are
        // not clickable until the id leaves the set.
        val pending by (second as PendingRequests).ids.collectAsState()
        // The query slot is cast to a writable state so the text field can write back, and a null
        // value reads as an empty query.
        val queryState = fifth as MutableState<Any?>
        val query = queryState.value as String? ?: ""
        // Progress starts at zero hits and 0 of 0 searched, so the bar stays hidden until a search
        // reports a total.
        var progress by remember { mutableStateOf(MessageSearchProgress(emptyList(), 0, 0)) }
        // The open action is remembered per app and navigator, and it receives the current-session
        // and pending-chat states that a hit opens through.
        val open = remember(app, navigator) {
            OpenSessionAction2(app, navigator, third as State<*>, sixth as MutableState<*>, 2)
        }
        // A new query cancels the running search; typing pauses 300 ms before one starts.
        LaunchedEffect(query) {
            delay(300)
            // The session list is read once, when the search starts, so sessions added while it
            // runs are not searched until the query changes.
            val sessions = app.sessionManager.sessionEntriesFlow.value
            // channelFlow gives SessionSearch a scope to send progress into, and each emission
            // replaces the shown progress whole.
            channelFlow { SessionSearch(query, sessions, app.messageCache()).run(this) }.collect { progress = it }
        }
        OutlinedTextField(
            value = query,
            onValueChange = { queryState.value = it },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            label = { Text(stringResource(R.string.search_hint)) },
        )
        // The bar shows only while sessions remain. For example, 3 of 10 searched shows it, while
        // 10 of 10, or 0 of 0, hides it.
        if (progress.searched < progress.total) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
        Text(stringResource(R.string.search_progress, progress.hits.size, progress.searched, progress.total))
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(progress.hits) { hit ->
                val busy = hit.ref.session.id in pending
                // A busy row turns off its click, so opening a session that is already being
                // requested is not possible.
                Column(modifier = Modifier.fillMaxWidth().clickable(enabled = !busy) { open(hit) }.padding(vertical = 4.dp)) {
                    // A blank session title falls back to the session id.
                    Text(hit.ref.session.title.ifBlank { hit.ref.session.id }, style = MaterialTheme.typography.titleSmall)
                    Text(hit.snippet, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}
