/*
 * The android-setup route's sign-in screen (AuthScreen): the local runtime with its development
 * tools, Claude Code and Codex sign-in, the wireless-debugging link, the OpenCode providers with
 * their sign-in dialog, the hosting account and GitHub. Each row shows the state it is handed and
 * each button calls the action handed with it.
 */
package app.ui2

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.runtime.RuntimeStatus
import app.runtime2.AwaitingBrowserState
import app.runtime2.ClaudeCodeUiState
import app.runtime2.CodexUiState
import app.runtime2.ConnectionState
import app.runtime2.LoginFailed
import app.runtime2.VerifyingState
import app.settings.ProviderAuthActions
import app.settings.ProviderAuthDialogState
import app.settings.ProviderAuthUiState
import com.dalvaro.andcode.R
import devtools.adbText
import devtools.statusText

/**
 * Apart from three typed text fields, the screen holds no state: every row reads the values passed
 * in, and every button calls its matching callback. A change to sign-in behaviour therefore
 * belongs to the caller's handlers, not here.
 */
@Composable
fun ProviderAuthScreen(
    status: RuntimeStatus,
    claude: ClaudeCodeUiState,
    codex: CodexUiState,
    fullDevelopmentToolsActive: Boolean,
    developmentToolsInstallFailed: Boolean,
    onInstallDevelopmentTools: (Boolean, Boolean) -> Unit,
    /** AuthScreen keeps the chosen item in the route's own holder, which nothing else reads. */
    onSelectClaude: (Any?) -> Unit,
    onBeginClaudeSignIn: () -> Unit,
    onSubmitClaudeCode: (String) -> Unit,
    onCancelClaudeSignIn: () -> Unit,
    onSignOutClaude: () -> Unit,
    onBeginCodexSignIn: () -> Unit,
    onSubmitCodexKey: (String) -> Unit,
    onCancelCodexSignIn: () -> Unit,
    onSignOutCodex: () -> Unit,
    onSelectCodex: (Any?) -> Unit,
    adbState: ConnectionState,
    providers: ProviderAuthUiState,
    apiKeyActions: ProviderAuthActions,
    onAccountSignOut: () -> Unit,
    onAccountRefresh: () -> Unit,
    onOpenAccountLink: (String) -> Unit,
    dialog: ProviderAuthDialogState,
    onOpenProviderAuth: (String) -> Unit,
    onSelectMethod: (Int) -> Unit,
    onUpdateInput: (String, String) -> Unit,
    onUpdateApiKey: (String) -> Unit,
    onSubmit: () -> Unit,
    onCompleteOAuth: (String) -> Unit,
    onDisconnectProvider: (String) -> Unit,
    onDismissDialog: () -> Unit,
    onRefreshProviderAuth: () -> Unit,
    onRefreshProviders: () -> Unit,
    onRefreshClaude: () -> Unit,
    onRefreshCodex: () -> Unit,
    onConnectGitHub: () -> Unit,
    onOpenUrl: (String) -> Unit,
    onDisconnectGitHub: () -> Unit,
    onBack: () -> Unit,
    onDone: () -> Unit,
) {
    // verticalScroll comes before padding, so the 16 dp inset lies inside the scrolled content and
    // scrolls with it.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        TextButton(onClick = onBack) { Text(stringResource(R.string.back)) }
        Text(stringResource(R.string.route_opencode_android_setup), style = MaterialTheme.typography.titleLarge)
        Text(statusText(status))
        // The tools line and the install button both follow fullDevelopmentToolsActive. The
        // failure notice shows on its own flag, so it can appear next to the install button for a
        // retry.
        Text(stringResource(if (fullDevelopmentToolsActive) R.string.route_runtime_tools_installed else R.string.route_runtime_tools_missing))
        if (developmentToolsInstallFailed) Text(stringResource(R.string.auth_tools_install_failed))
        if (!fullDevelopmentToolsActive) {
            // The button hands back both flags as they stood when the screen was last composed.
            Button(onClick = { onInstallDevelopmentTools(fullDevelopmentToolsActive, developmentToolsInstallFailed) }) {
                Text(stringResource(R.string.route_runtime_install_tools))
            }
        }
        Text(stringResource(R.string.route_runtime_adb_title) + ": " + adbText(adbState))

        Text(stringResource(R.string.claude_settings_title), style = MaterialTheme.typography.titleMedium)
        // The cases are checked in order, so "not installed" wins even when an account is set. An
        // installed CLI with account "a@b" shows the signed-in label, ": " and "a@b". With no
        // account it shows the version, or an empty line when that is null.
        Text(
            when {
                !claude.installed -> stringResource(R.string.auth_not_installed)
                claude.signedInAccount != null -> stringResource(R.string.provider_signed_in) + ": " + claude.signedInAccount
                else -> claude.version.orEmpty()
            },
        )
        // The typed code survives recomposition through remember and is not cleared after a
        // submit.
        var claudeCode by remember { mutableStateOf("") }
        Row {
            TextButton(onClick = onRefreshClaude) { Text(stringResource(R.string.claude_settings_refresh)) }
            // While signed in, only sign-out is offered. Otherwise both sign-in and cancel are
            // offered, whatever state the sign-in is in.
            if (claude.signedInAccount != null) {
                TextButton(onClick = onSignOutClaude) { Text(stringResource(R.string.claude_settings_sign_out)) }
            } else {
                TextButton(onClick = onBeginClaudeSignIn) { Text(stringResource(R.string.claude_settings_sign_in)) }
                TextButton(onClick = onCancelClaudeSignIn) { Text(stringResource(R.string.cancel)) }
            }
        }
        // Only these three auth states draw anything; any other state adds no rows.
        when (val auth = claude.auth) {
            is AwaitingBrowserState -> {
                // The button's label is the URL itself, and tapping it hands that URL to
                // onOpenUrl.
                TextButton(onClick = { onOpenUrl(auth.url) }) { Text(auth.url) }
                // The CLI's own words so far, such as its answer to a code it refused.
                if (auth.transcript.isNotBlank()) Text(auth.transcript.trim())
            }
            is VerifyingState -> {
                // The bar has no progress value, so it runs indeterminate for as long as the state
                // stays VerifyingState.
                LinearProgressIndicator(Modifier.fillMaxWidth())
                if (auth.transcript.isNotBlank()) Text(auth.transcript.trim())
            }
            is LoginFailed -> Text(auth.message, color = MaterialTheme.colorScheme.error)
            else -> {}
        }
        // The code field depends only on there being no account, so it stays visible in every
        // sign-in state, including before sign-in begins.
        if (claude.signedInAccount == null) {
            OutlinedTextField(claudeCode, { claudeCode = it }, label = { Text(stringResource(R.string.claude_settings_code)) })
            TextButton(onClick = { onSubmitClaudeCode(claudeCode) }) { Text(stringResource(R.string.claude_settings_submit)) }
        }

        Text(stringResource(R.string.auth_codex_title), style = MaterialTheme.typography.titleMedium)
        Text(
            when {
                !codex.installed -> stringResource(R.string.auth_not_installed)
                // codex carries only a signed-in flag, so unlike the claude section no account
                // name is shown.
                codex.signedIn -> stringResource(R.string.provider_signed_in)
                else -> codex.version.orEmpty()
            },
        )
        // Held like claudeCode: kept across recompositions and not cleared by onSubmitCodexKey.
        var codexKey by remember { mutableStateOf("") }
        Row {
            TextButton(onClick = onRefreshCodex) { Text(stringResource(R.string.workspaces_refresh)) }
            if (codex.signedIn) {
                TextButton(onClick = onSignOutCodex) { Text(stringResource(R.string.antigravity_sign_out)) }
            } else {
                TextButton(onClick = onBeginCodexSignIn) { Text(stringResource(R.string.antigravity_sign_in)) }
                TextButton(onClick = onCancelCodexSignIn) { Text(stringResource(R.string.cancel)) }
            }
        }
        // The key field shows whenever codex is not signed in, as an alternative to the sign-in
        // flow.
        if (!codex.signedIn) {
            OutlinedTextField(codexKey, { codexKey = it }, label = { Text(stringResource(R.string.auth_codex_api_key)) })
            TextButton(onClick = { onSubmitCodexKey(codexKey) }) { Text(stringResource(R.string.claude_settings_submit)) }
        }

        Text(stringResource(R.string.providers_title), style = MaterialTheme.typography.titleMedium)
        // Error and notice are independent, so both can show at once.
        providers.error?.let { Text(it) }
        providers.notice?.let { Text(it) }
        providers.providers.forEach { (id, methods) ->
            Row {
                Text(id)
                // A connected provider offers only disconnect. Any other provider offers both the
                // sign-in dialog and direct API key entry.
                if (id in providers.connectedIds) {
                    TextButton(onClick = { onDisconnectProvider(id) }) { Text(stringResource(R.string.auth_disconnect)) }
                } else {
                    TextButton(onClick = { onOpenProviderAuth(id) }) { Text(stringResource(R.string.auth_connect)) }
                    TextButton(onClick = { apiKeyActions.open(id, id, methods) }) { Text(stringResource(R.string.auth_api_key)) }
                }
            }
        }
        // One tap runs both refreshes, provider auth first and then the provider list.
        TextButton(onClick = { onRefreshProviderAuth(); onRefreshProviders() }) { Text(stringResource(R.string.workspaces_refresh)) }
        // The dialog's rows are drawn inline under the provider list, not as a pop-up, and only
        // while a provider is chosen.
        if (dialog.providerId.isNotEmpty()) ProviderAuthDialogRows(dialog, onSelectMethod, onUpdateInput, onUpdateApiKey, onSubmit, onCompleteOAuth, onDismissDialog, onOpenUrl)

        Text(stringResource(R.string.auth_account_title), style = MaterialTheme.typography.titleMedium)
        // The third button hands a fixed account page address to onOpenAccountLink.
        Row {
            TextButton(onClick = onAccountRefresh) { Text(stringResource(R.string.workspaces_refresh)) }
            TextButton(onClick = onAccountSignOut) { Text(stringResource(R.string.antigravity_sign_out)) }
            TextButton(onClick = { onOpenAccountLink("https://bangunweb.com/akun/ai") }) { Text("bangunweb.com/akun/ai") }
        }

        Text(stringResource(R.string.github_sign_in_title), style = MaterialTheme.typography.titleMedium)
        // No GitHub state is passed in, so connect and disconnect are both always shown.
        Row {
            TextButton(onClick = onConnectGitHub) { Text(stringResource(R.string.provider_auth_open_github_auth)) }
            TextButton(onClick = onDisconnectGitHub) { Text(stringResource(R.string.auth_disconnect)) }
        }
        // Continue calls onDone whatever the sections above show; nothing here requires a sign-in
        // first.
        Button(onClick = onDone) { Text(stringResource(R.string.continue_label)) }
    }
}

/** The open sign-in dialog: its methods, the chosen method's prompts or API key, and the authorization's code. */
@Composable
private fun ProviderAuthDialogRows(
    dialog: ProviderAuthDialogState,
    onSelectMethod: (Int) -> Unit,
    onUpdateInput: (String, String) -> Unit,
    onUpdateApiKey: (String) -> Unit,
    onSubmit: () -> Unit,
    onCompleteOAuth: (String) -> Unit,
    onDismiss: () -> Unit,
    onOpenUrl: (String) -> Unit,
) {
    Text(dialog.providerName, style = MaterialTheme.typography.titleSmall)
    // Each method button reports its index in dialog.methods; the caller's state decides which one
    // becomes selectedMethod.
    dialog.methods.forEachIndexed { index, method ->
        TextButton(onClick = { onSelectMethod(index) }) { Text(method.label) }
    }
    // Each prompt edits the inputs entry under its own key, and a key with no entry yet shows as
    // an empty field.
    dialog.visiblePrompts.forEach { prompt ->
        OutlinedTextField(dialog.inputs[prompt.key].orEmpty(), { onUpdateInput(prompt.key, it) }, label = { Text(prompt.message) })
    }
    // A null selectedMethod has no type, so no key field is drawn until a method of type "api" is
    // chosen.
    if (dialog.selectedMethod?.type == "api") {
        OutlinedTextField(dialog.apiKey, onUpdateApiKey, label = { Text(stringResource(R.string.auth_api_key)) })
    }
    dialog.error?.let { Text(it) }
    val authorization = dialog.authorization
    // Once an authorization is present, its instructions (when non-empty) and its link are shown.
    if (authorization != null) {
        if (authorization.instructions.isNotEmpty()) Text(authorization.instructions)
        TextButton(onClick = { onOpenUrl(authorization.url) }) { Text(authorization.url) }
        // A code field appears only for the "code" method. For other methods the link is the only
        // step shown.
        if (authorization.method == "code") {
            // This code lives only in this branch's composition, so it is forgotten once
            // authorization turns null or its method changes.
            var code by remember { mutableStateOf("") }
            OutlinedTextField(code, { code = it }, label = { Text(stringResource(R.string.claude_settings_code)) })
            TextButton(onClick = { onCompleteOAuth(code) }) { Text(stringResource(R.string.claude_settings_submit)) }
        }
    }
    Row {
        // Save stays disabled while a submit is running, and until every required input is filled.
        Button(onClick = onSubmit, enabled = !dialog.isSubmitting && dialog.hasAllRequiredInputs) { Text(stringResource(R.string.save)) }
        // Cancel is wired to the dismiss callback that ProviderAuthScreen received as
        // onDismissDialog.
        TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) }
    }
}
