/*
 * The settings destinations that the settings routes show: the Codex agent's settings with its
 * sign-in dialog, the model visibility list, the version screen with the legal documents, one
 * legal document, and the agent picker. The last three are called from lowered code
 * (settings2/ScreenLambda) with the composer in hand.
 */
package app.inbox

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.compose.composeCall
import app.runtime2.CodexUiState
import app.runtime2.InstallFailed
import app.runtime2.InstallingState
import app.settings.AssetTextLoader
import app.settings.DocumentEntry
import app.settings.ProviderAuthActions
import app.settings.ProviderAuthDialogState
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.OpenCodeProvider
import com.dalvaro.andcode.core.api.ProviderAuthMethod

/**
 * The header row every screen here shares: a full-width row with a Back button that calls onBack,
 * then the title, both centered vertically.
 */
@Composable
private fun BackRow(title: String, onBack: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        TextButton(onClick = onBack) { Text("Back") }
        Text(title)
    }
}

/** Route "settings-agent-codex": install state, version, sign-in, and the install, update, sign-out and remove actions. */
@Composable
fun CodexAgentSettingsScreen(
    state: CodexUiState,
    signInState: ProviderAuthDialogState?,
    signInActions: ProviderAuthActions,
    onInstall: () -> Unit,
    onUpdate: () -> Unit,
    onSignOut: () -> Unit,
    onOpenInstallProgress: () -> Unit,
    onBack: () -> Unit,
    onUninstall: () -> Unit,
) {
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        BackRow("Codex", onBack)
        // The version may be null, and orEmpty then leaves "Installed " with nothing after it. A
        // version of "1.2" gives "Installed 1.2".
        Text(if (state.installed) "Installed ${state.version.orEmpty()}" else "Not installed")
        Text(if (state.signedIn) "Signed in" else "Signed out")
        // Copied into a local so the `is` checks below can smart-cast it and read step and
        // message.
        val install = state.install
        if (install is InstallingState) {
            // While installing, the progress text is itself a button that opens the install
            // progress screen. A null step shows just "Installing… ".
            TextButton(onClick = onOpenInstallProgress) { Text("Installing… ${install.step.orEmpty()}") }
        }
        // A failed install shows its message in the error color, or "Install failed" when the
        // message is null. This and the installing button can't both show, because install holds
        // one value.
        if (install is InstallFailed) Text(install.message ?: "Install failed", color = MaterialTheme.colorScheme.error)
        // The removal error shows whatever the install state is.
        state.removal.error?.let { Text(it) }
        // Not installed shows Install only. Installed shows Update, then Sign out or Sign in, then
        // Remove. Install and Update are both disabled during an InstallingState, so this screen
        // can't start a second install.
        if (!state.installed) {
            Button(onClick = onInstall, enabled = install !is InstallingState) { Text("Install") }
        } else {
            Button(onClick = onUpdate, enabled = install !is InstallingState) { Text("Update") }
            if (state.signedIn) {
                Button(onClick = onSignOut) { Text("Sign out") }
            } else {
                // Opens the shared sign-in dialog with provider id "openai", name "OpenAI" and one
                // method of type "api". That type is what makes the dialog show its API key field.
                Button(onClick = { signInActions.open("openai", "OpenAI", listOf(ProviderAuthMethod("api", "API key"))) }) { Text("Sign in") }
            }
            Button(onClick = onUninstall, enabled = !state.removal.removing) { Text("Remove") }
        }
    }
    // The dialog shows whenever signInState is non-null, whether or not Codex is installed. It
    // goes away only when the caller clears that state through its dismiss or submit actions.
    if (signInState != null) SignInDialog(signInState, signInActions)
}

/** The provider sign-in dialog: method choice, API key, the authorization link, submit and cancel. */
@Composable
private fun SignInDialog(state: ProviderAuthDialogState, actions: ProviderAuthActions) {
    // Tapping outside and Cancel both call actions.dismiss. Sign in is disabled while
    // isSubmitting, so a second submit can't be sent during a request.
    AlertDialog(
        onDismissRequest = actions.dismiss,
        confirmButton = { TextButton(onClick = actions.submit, enabled = !state.isSubmitting) { Text("Sign in") } },
        dismissButton = { TextButton(onClick = actions.dismiss) { Text("Cancel") } },
        title = { Text(state.providerName) },
        text = {
            Column {
                // Each method is a button that selects its index, and the selected one gets a
                // leading bullet. For example, methodIndex 0 with one method labelled "API key"
                // shows "• API key".
                state.methods.forEachIndexed { index, method ->
                    TextButton(onClick = { actions.selectMethod(index) }) {
                        Text(if (index == state.methodIndex) "• ${method.label}" else method.label)
                    }
                }
                // The key field appears only for a selected method of type "api". A null
                // selectedMethod shows no field.
                if (state.selectedMethod?.type == "api") {
                    OutlinedTextField(state.apiKey, actions.updateApiKey, singleLine = true)
                }
                // Once the sign-in has produced an authorization URL, it shows as a button that
                // hands the URL to actions.openUrl.
                state.authorization?.url?.let { url -> TextButton(onClick = { actions.openUrl(url) }) { Text(url) } }
                state.error?.let { Text(it) }
            }
        },
    )
}

/** Route "settings-model-visibility": every model of the enabled providers, checked while shown in the model picker. */
@Composable
fun ModelVisibilityScreen(
    providers: List<OpenCodeProvider>,
    hiddenModels: Set<String>,
    onToggleVisibility: (providerId: String, modelId: String) -> Unit,
    onBack: () -> Unit,
) {
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        BackRow("Models", onBack)
        // Each provider adds a header item keyed by its id, then one row per model keyed
        // "providerId/modelId". This keeps model keys unique across providers that share a model
        // id, which LazyColumn requires.
        LazyColumn {
            providers.forEach { provider ->
                item(provider.id) { Text(provider.name) }
                // Models are read from the provider's map, so rows follow that map's iteration
                // order.
                items(provider.models.values.toList(), key = { "${provider.id}/${it.id}" }) { model ->
                    Row(
                        Modifier.fillMaxWidth().clickable { onToggleVisibility(provider.id, model.id) },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A model is checked while its "providerId/modelId" key is absent from
                        // hiddenModels: with hiddenModels {"p/m"}, model m of provider p is
                        // unchecked. The row and the checkbox both call onToggleVisibility and
                        // ignore the new checked value, so the caller flips the stored set.
                        Checkbox(checked = "${provider.id}/${model.id}" !in hiddenModels, onCheckedChange = { onToggleVisibility(provider.id, model.id) })
                        Text(model.name)
                    }
                }
            }
        }
    }
}

/**
 * Only the privacy policy and the terms of use have a string resource. Any other entry gets null,
 * and title() then falls back to the entry's name.
 */
private val DocumentEntry.titleRes: Int?
    get() = when (this) {
        DocumentEntry.PRIVACY_POLICY -> R.string.settings_privacy
        DocumentEntry.TERMS_OF_USE -> R.string.settings_terms
        else -> null
    }

/**
 * Must be composable because stringResource reads resources from the composition.
 */
@Composable
private fun DocumentEntry.title(): String = titleRes?.let { stringResource(it) } ?: name

/**
 * Empty when the package lookup throws or versionName is null, so the screen never fails on it.
 */
private fun versionName(context: Context): String =
    runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull().orEmpty()

/** Route "settings-legal": the app's version and the legal documents; a document opens with onOpenDocument(entry). */
fun VersionScreen(onOpenDocument: (Any?) -> Unit, onBack: () -> Unit, composer: Composer, changed: Int) {
    // Not itself composable: composeCall runs the block under the composer and changed flags the
    // caller passes in.
    composeCall(composer, changed) {
        Column(Modifier.fillMaxSize().padding(16.dp)) {
            BackRow(stringResource(R.string.about_version_format), onBack)
            Text(versionName(LocalContext.current))
            // One button per entry of DocumentEntry.all, in that list's order. Each click hands
            // the entry to onOpenDocument.
            DocumentEntry.all.forEach { entry ->
                TextButton(onClick = { onOpenDocument(entry) }) { Text(entry.title()) }
            }
        }
    }
}

/** Route "settings-legal-document/{docId}": the document's bundled text, line by line (Japanese where the locale is). */
fun DocumentScreen(entry: DocumentEntry, onBack: () -> Unit, composer: Composer, changed: Int) {
    composeCall(composer, changed) {
        val context = LocalContext.current
        // The first locale's language goes to AssetTextLoader. A change of language restarts the
        // effect below.
        val language = LocalConfiguration.current.locales[0].language
        // Null until loaded. Because it is remembered per entry, switching entries starts again
        // from null. A language change keeps the old text until the new load finishes.
        var text by remember(entry) { mutableStateOf<String?>(null) }
        LaunchedEffect(entry, language) {
            // The loader runs in the effect's coroutine. Any failure becomes the text itself (its
            // message, or empty if it has none), so a failed load shows as document lines.
            text = runCatching { AssetTextLoader(context, entry, language).invoke(this) }.getOrElse { it.message.orEmpty() }
        }
        Column(Modifier.fillMaxSize()) {
            BackRow(entry.title(), onBack)
            // Null text gives an empty list, so nothing shows until loaded. Every line, blank ones
            // included, becomes one item drawn by the String overload of DocumentScreen, so
            // "a\n\nb" gives three items.
            LazyColumn { items(text?.lines().orEmpty()) { DocumentScreen(it) } }
        }
    }
}

/** Route "settings-agents": the four agents' settings, then back. */
fun AgentPicker(
    onOpenCode: () -> Unit,
    onClaudeCode: () -> Unit,
    onAntigravity: () -> Unit,
    onCodex: () -> Unit,
    onBack: () -> Unit,
    composer: Composer,
    changed: Int,
) {
    // Four buttons in order OpenCode, Claude Code, Antigravity and Codex, each calling only its
    // own callback.
    composeCall(composer, changed) {
        Column(Modifier.fillMaxSize().padding(16.dp)) {
            BackRow("Agents", onBack)
            TextButton(onClick = onOpenCode) { Text("OpenCode") }
            TextButton(onClick = onClaudeCode) { Text("Claude Code") }
            TextButton(onClick = onAntigravity) { Text("Antigravity") }
            TextButton(onClick = onCodex) { Text("Codex") }
        }
    }
}
