/*
 * The chat scaffold's (ChatScreenContent) parts: its main content is the NavHost's host (PullRequestScreenContent),
 * its chat actions the session requests the NavHost's routes share, and the callbacks of its provider setup and
 * setup dialogs.
 */
package app.chat2

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.Column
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
    /** Asks for the provider API key (or a new one when [hasApiKey]); saving keeps it and reloads the providers. */
    @Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
    fun ProviderSetupDialog(
        hasApiKey: Boolean, onSaveKey: (Any?, Any?) -> Any?, onRefreshProviders: (Any?) -> Any?, onConnect: (Any?) -> Any?,
        onDismiss: () -> Any?, composer: Composer, changed: Int,
    ) {
        composeCall(composer, 0) {
            ProviderSetup(hasApiKey, onSaveKey as suspend (String) -> Any?, onRefreshProviders as suspend () -> Any?, onDismiss)
        }
    }
}

@Composable
private fun ProviderSetup(hasApiKey: Boolean, onSaveKey: suspend (String) -> Any?, onRefresh: suspend () -> Any?, onDismiss: () -> Any?) {
    val scope = rememberCoroutineScope()
    val key = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = { onDismiss() },
        confirmButton = {
            TextButton(onClick = { scope.launch { onSaveKey(key.value.trim()); onRefresh(); onDismiss() } }, enabled = key.value.isNotBlank()) {
                Text("Save")
            }
        },
        dismissButton = { TextButton(onClick = { onDismiss() }) { Text("Cancel") } },
        title = { Text("Provider API key") },
        text = {
            Column {
                if (hasApiKey) Text("A key is saved; a new one replaces it.")
                OutlinedTextField(key.value, { key.value = it })
            }
        },
    )
}
