/*
 * The chat scaffold's (ChatScreenContent) parts: its main content is the NavHost's host (PullRequestScreenContent),
 * its chat actions the session requests the NavHost's routes share, the provider setup dialog (the chat's backend
 * chosen from the profiles and runtimes, the API key) and the callbacks of its setup dialogs.
 */
package app.chat2

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.RadioButton
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import app.session.ProviderLocation
import com.dalvaro.andcode.R
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.NavHostController
import app.compose.composeCall
import app.settings.ProviderAuthViewModel2
import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.launch

typealias ChatMainContent = PullRequestScreenContent

typealias ChatActions = PendingRequests

/** The provider setup dialog's save: (key, continuation) keeps the API key in the app's preferences. */
class ApplicationUpdateAction(val application: AndCodeApplication, val completion: Any?) : (Any?, Any?) -> Any? {
    override fun invoke(key: Any?, continuation: Any?): Any? {
        application.preferences().apiKey = key as String
        return Unit
    }
}

/** The provider setup dialog's refresh: (continuation) reloads the providers. */
class ProviderUpdateAction(val viewModel: ProviderAuthViewModel2, val completion: Any?) : (Any?) -> Any? {
    override fun invoke(continuation: Any?): Any? {
        viewModel.loadProviders()
        return Unit
    }
}

/** The setup dialog's system settings buttons: kind 1 accessibility, 2 notification access; the dialog closes. */
class ContextDialogCallback(val dialog: MutableState<Any?>, val context: Context, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        dialog.value = false
        val action = if (kind == 1) Settings.ACTION_ACCESSIBILITY_SETTINGS else Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS
        context.startActivity(Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return Unit
    }
}

/** The setup dialog's ADB button: the dialog closes and the android-setup route (device pairing) opens. */
class DialogLauncherCallback(val navController: NavHostController, val dialog: MutableState<Any?>, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        dialog.value = false
        navController.navigate("android-setup")
        return Unit
    }
}

object ChatDialogsKt {
    /**
     * Offers the saved server profiles and the registered local runtimes, as the Workspaces screen lists them: a pick
     * ([onConnect] with its id) makes it the chat's backend. Below, asks for the provider API key (or a new one when
     * [hasApiKey]); saving keeps it and reloads the providers.
     */
    @Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
    fun ProviderSetupDialog(
        hasApiKey: Boolean, onSaveKey: (Any?, Any?) -> Any?, onRefreshProviders: (Any?) -> Any?, onConnect: (Any?) -> Any?,
        onDismiss: () -> Any?, composer: Composer, changed: Int,
    ) {
        composeCall(composer, 0) {
            ProviderSetup(hasApiKey, onSaveKey as suspend (String) -> Any?, onRefreshProviders as suspend () -> Any?, onConnect, onDismiss)
        }
    }
}

@Composable
private fun ProviderSetup(
    hasApiKey: Boolean, onSaveKey: suspend (String) -> Any?, onRefresh: suspend () -> Any?, onConnect: (Any?) -> Any?, onDismiss: () -> Any?,
) {
    val scope = rememberCoroutineScope()
    val key = remember { mutableStateOf("") }
    val registry = (LocalContext.current.applicationContext as AndCodeApplication).runtimeRegistry()
    val profiles by registry.profiles.collectAsState()
    val runtimes by registry.runtimes.collectAsState()
    val active by registry.activeRuntime.collectAsState()
    // The profiles by name (else address), then the local runtimes; each row's id is what onConnect selects.
    val choices = profiles.map { it.id to it.name.ifBlank { it.baseUrl } } +
        runtimes.filter { it.location == ProviderLocation.LOCAL }.map { it.id to it.displayName }
    AlertDialog(
        onDismissRequest = { onDismiss() },
        confirmButton = {
            TextButton(onClick = { scope.launch { onSaveKey(key.value.trim()); onRefresh(); onDismiss() } }, enabled = key.value.isNotBlank()) {
                Text("Save")
            }
        },
        dismissButton = { TextButton(onClick = { onDismiss() }) { Text("Cancel") } },
        title = { Text(stringResource(R.string.workspaces_select)) },
        text = {
            Column {
                choices.forEach { (id, name) ->
                    Row(
                        Modifier.fillMaxWidth().selectable(id == active?.id, role = Role.RadioButton) { onConnect(id); onDismiss() },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(id == active?.id, null)
                        Text(name)
                    }
                }
                Text("Provider API key")
                if (hasApiKey) Text("A key is saved; a new one replaces it.")
                OutlinedTextField(key.value, { key.value = it })
            }
        },
    )
}
