/*
 * Command lines that run a program inside the local runtime's Alpine rootfs through proot: the
 * rootfs as /, the device's /dev, /proc and /sys, and the runtime's workspace folder as
 * /workspace. The caller appends -w <dir> and the program with its arguments.
 */
package app.shared

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.runtime2.ProotContext
import app.settings.CustomProviderDialogState
import app.settings.ProviderAuthDialogState
import app.settings.SettingsUiState
import com.dalvaro.andcode.R
import java.io.File

/**
 * Holds two unrelated things: the proot command builders, and the composables of the providers
 * settings page with its two dialogs.
 */
object ProcessFactory {
    /**
     * With the usual proot options, --kill-on-exit ends every process still running once the first
     * one exits, --link2symlink stands in symlinks for hard links, -0 makes the program see itself
     * as root, and each -b binds a host path. The workspace bind uses host:guest form; for a
     * workspace at /data/ws the pair is "-b" and "/data/ws:/workspace". Every path is made
     * absolute first, so a relative File resolves against the process's working directory.
     */
    fun prootArgs(commandSuite: ProotContext, rootfs: File, workspace: File): List<String> = listOf(
        commandSuite.prootExecutable.absolutePath,
        "--kill-on-exit",
        "--link2symlink",
        "-0",
        "-r", rootfs.absolutePath,
        "-b", "/dev",
        "-b", "/proc",
        "-b", "/sys",
        "-b", "${workspace.absolutePath}:/workspace",
    )

    /**
     * Returns prootArgs' list unchanged, as do shellCommand and createCommand, so a change to
     * prootArgs reaches all three.
     */
    fun commandPrefix(commandSuite: ProotContext, rootfs: File, workspace: File): List<String> =
        prootArgs(commandSuite, rootfs, workspace)

    fun shellCommand(commandSuite: ProotContext, rootfs: File, workspace: File): List<String> =
        prootArgs(commandSuite, rootfs, workspace)

    fun createCommand(commandSuite: ProotContext, rootfs: File, workspace: File): List<String> =
        prootArgs(commandSuite, rootfs, workspace)

    /**
     * The providers page (the "settings-providers" route, settings2/SettingsNavGraphBuilder index 0): the
     * server's providers with their sign-in state, the sign-in dialog of the provider being connected, and the
     * custom-provider dialog.
     */
    @JvmStatic
    @Composable
    fun ProviderAuthContent(
        state: SettingsUiState,
        onOpenProviderAuth: (Any?) -> Any?,
        onSelectAuthMethod: (Any?) -> Any?,
        onUpdateAuthInput: (Any?, Any?) -> Any?,
        onUpdateApiKey: (Any?) -> Any?,
        onSubmitAuth: () -> Any?,
        onCompleteOAuth: (Any?) -> Any?,
        onDisconnectProvider: (Any?) -> Any?,
        onOpenUrl: (Any?) -> Any?,
        onDismissAuth: () -> Any?,
        onAddCustomProvider: () -> Any?,
        onCustomProviderId: (Any?) -> Any?,
        onCustomProviderName: (Any?) -> Any?,
        onCustomProviderBaseUrl: (Any?) -> Any?,
        onCustomProviderModels: (Any?) -> Any?,
        onCustomProviderApiKey: (Any?) -> Any?,
        onFetchCustomModels: () -> Any?,
        onEditCustomProvider: (Any?) -> Any?,
        onSubmitCustomProvider: () -> Any?,
        onDismissCustomDialog: () -> Any?,
        onRemoveCustomProvider: (Any?) -> Any?,
        onBack: () -> Any?,
    ) {
        // The whole page scrolls as one column; the dialogs are emitted after it, outside the
        // column.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = { onBack() }) { Text(stringResource(R.string.back)) }
                Text(stringResource(R.string.providers_title), style = MaterialTheme.typography.titleLarge)
            }
            // A provider operation error, when set, is shown above the list.
            state.providerOperationError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // A provider counts as connected when its id is in either authenticatedProviderIds or
            // enabledProviderIds; an id only in enabledProviderIds still shows Connected and the
            // Disconnect button.
            state.providers.forEach { provider ->
                val connected = provider.id in state.authenticatedProviderIds || provider.id in state.enabledProviderIds
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(provider.name)
                        if (connected) Text(stringResource(R.string.provider_settings_connected), style = MaterialTheme.typography.bodySmall)
                    }
                    // The Edit button is shown for every provider, not only custom ones, and hands
                    // the provider id to onEditCustomProvider.
                    TextButton(onClick = { onEditCustomProvider(provider.id) }) { Text(stringResource(R.string.provider_settings_edit)) }
                    // Exactly one of Disconnect or Connect is shown; either way only the provider
                    // id is passed to the callback.
                    if (connected) {
                        TextButton(onClick = { onDisconnectProvider(provider.id) }) { Text(stringResource(R.string.provider_settings_disconnect)) }
                    } else {
                        TextButton(onClick = { onOpenProviderAuth(provider.id) }) { Text(stringResource(R.string.provider_settings_connect)) }
                    }
                }
            }
            Text(stringResource(R.string.provider_settings_custom), style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 12.dp))
            // The add button carries no data; onAddCustomProvider is expected to put a
            // customProviderDialog into the state for the dialog below to appear.
            TextButton(onClick = { onAddCustomProvider() }) { Text(stringResource(R.string.provider_settings_custom_add)) }
        }
        // The sign-in dialog appears whenever state.authDialog is non-null; dismissing or
        // submitting closes it only if the callbacks clear that field.
        state.authDialog?.let { dialog ->
            ProviderSignInDialog(dialog, onSelectAuthMethod, onUpdateAuthInput, onUpdateApiKey, onSubmitAuth, onCompleteOAuth, onOpenUrl, onDismissAuth)
        }
        // Checked independently of authDialog, so both dialogs are emitted when both fields are
        // set.
        state.customProviderDialog?.let { dialog ->
            CustomProviderDialog(
                dialog, onCustomProviderId, onCustomProviderName, onCustomProviderBaseUrl, onCustomProviderModels,
                onCustomProviderApiKey, onFetchCustomModels, onSubmitCustomProvider, onDismissCustomDialog, onRemoveCustomProvider,
            )
        }
    }

    /**
     * Shows the chosen provider's sign-in methods, the chosen method's inputs, and once an
     * authorization exists, its link and code entry.
     */
    @Composable
    private fun ProviderSignInDialog(
        dialog: ProviderAuthDialogState,
        onSelectAuthMethod: (Any?) -> Any?,
        onUpdateAuthInput: (Any?, Any?) -> Any?,
        onUpdateApiKey: (Any?) -> Any?,
        onSubmitAuth: () -> Any?,
        onCompleteOAuth: (Any?) -> Any?,
        onOpenUrl: (Any?) -> Any?,
        onDismissAuth: () -> Any?,
    ) {
        // The OAuth code is kept only here, not in the dialog state; keying remember on the
        // authorization empties the field whenever a new authorization object arrives.
        var code by remember(dialog.authorization) { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { onDismissAuth() },
            title = { Text(dialog.providerName) },
            text = {
                Column {
                    Text(stringResource(R.string.provider_settings_method))
                    dialog.methods.forEachIndexed { index, method ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Selection is by position; with methodIndex null no radio button is
                            // selected.
                            RadioButton(selected = dialog.methodIndex == index, onClick = { onSelectAuthMethod(index) })
                            Text(method.label)
                        }
                    }
                    // getOrNull turns an index outside methods into null, so a stale index shows
                    // no prompts and no API key field rather than failing.
                    val method = dialog.methodIndex?.let { dialog.methods.getOrNull(it) }
                    // Each prompt of the chosen method gets a field keyed by prompt.key; a key not
                    // yet in dialog.inputs shows as empty text.
                    method?.prompts?.forEach { prompt ->
                        OutlinedTextField(dialog.inputs[prompt.key].orEmpty(), { onUpdateAuthInput(prompt.key, it) }, label = { Text(prompt.message) })
                    }
                    // Only a method whose type is "api" asks for an API key.
                    if (method?.type == "api") {
                        OutlinedTextField(dialog.apiKey, { onUpdateApiKey(it) }, label = { Text(stringResource(R.string.provider_settings_api_key)) })
                    }
                    // Blank instructions are left out, but the open-link button is always shown
                    // while an authorization exists.
                    dialog.authorization?.let { authorization ->
                        if (authorization.instructions.isNotBlank()) Text(authorization.instructions)
                        TextButton(onClick = { onOpenUrl(authorization.url) }) { Text(stringResource(R.string.provider_settings_open_link)) }
                        if (authorization.method == "code") {
                            OutlinedTextField(code, { code = it }, label = { Text(stringResource(R.string.provider_settings_code)) })
                        }
                    }
                    dialog.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            },
            confirmButton = {
                val authorization = dialog.authorization
                if (authorization != null && authorization.method == "code") {
                    // Three cases: an authorization with method "code" confirms through
                    // onCompleteOAuth, enabled once the code is non-blank and nothing is
                    // submitting; no authorization yet submits the chosen method; an authorization
                    // with any other method shows no confirm button, leaving only Cancel.
                    Button(onClick = { onCompleteOAuth(code) }, enabled = code.isNotBlank() && !dialog.isSubmitting) { Text(stringResource(R.string.provider_settings_submit)) }
                } else if (authorization == null) {
                    // Needs a chosen method; a methodIndex past the end still enables the button.
                    Button(onClick = { onSubmitAuth() }, enabled = dialog.methodIndex != null && !dialog.isSubmitting) { Text(stringResource(R.string.provider_settings_submit)) }
                }
            },
            dismissButton = { TextButton(onClick = { onDismissAuth() }) { Text(stringResource(R.string.cancel)) } },
        )
    }

    /**
     * Every field shows the dialog state and reports edits through its callback; the dialog keeps
     * no text of its own.
     */
    @Composable
    private fun CustomProviderDialog(
        dialog: CustomProviderDialogState,
        onId: (Any?) -> Any?,
        onName: (Any?) -> Any?,
        onBaseUrl: (Any?) -> Any?,
        onModels: (Any?) -> Any?,
        onApiKey: (Any?) -> Any?,
        onFetchModels: () -> Any?,
        onSubmit: () -> Any?,
        onDismiss: () -> Any?,
        onRemove: (Any?) -> Any?,
    ) {
        AlertDialog(
            onDismissRequest = { onDismiss() },
            title = { Text(stringResource(R.string.provider_settings_custom)) },
            text = {
                Column {
                    // The id can't be changed while editing an existing provider, so onId is only
                    // reached when adding one.
                    OutlinedTextField(dialog.providerId, { onId(it) }, enabled = !dialog.editing, label = { Text(stringResource(R.string.provider_settings_custom_id)) })
                    OutlinedTextField(dialog.name, { onName(it) }, label = { Text(stringResource(R.string.provider_settings_custom_name)) })
                    OutlinedTextField(dialog.baseUrl, { onBaseUrl(it) }, label = { Text(stringResource(R.string.provider_settings_custom_base_url)) })
                    OutlinedTextField(dialog.apiKey, { onApiKey(it) }, label = { Text(stringResource(R.string.provider_settings_api_key)) })
                    OutlinedTextField(dialog.models, { onModels(it) }, label = { Text(stringResource(R.string.provider_settings_custom_models)) })
                    // Fetching is disabled while the dialog is busy; its result count and
                    // fetchError appear below once set.
                    TextButton(onClick = { onFetchModels() }, enabled = !dialog.isBusy) { Text(stringResource(R.string.provider_settings_custom_fetch)) }
                    dialog.fetchedModelCount?.let { Text(stringResource(R.string.provider_settings_custom_fetched, it)) }
                    dialog.fetchError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    // The save error is separate from fetchError, so both lines can show at once.
                    dialog.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    // Remove appears only while editing and passes the provider id being edited.
                    if (dialog.editing) TextButton(onClick = { onRemove(dialog.providerId) }) { Text(stringResource(R.string.provider_settings_remove)) }
                }
            },
            confirmButton = { Button(onClick = { onSubmit() }, enabled = !dialog.isBusy) { Text(stringResource(R.string.save)) } },
            dismissButton = { TextButton(onClick = { onDismiss() }) { Text(stringResource(R.string.cancel)) } },
        )
    }
}
