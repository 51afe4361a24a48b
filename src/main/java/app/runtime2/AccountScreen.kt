/*
 * The hosting account screen (route "bangunweb"): its state, a key field with Connect, the device
 * login (its code and link while it waits) and sign-out. Each action runs as the account's check
 * job, and a failure shows as the account's Failed state.
 */
package app.runtime2

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.actions.AccountService
import app.actions.Checking
import app.actions.ConnectedState
import app.actions.DeviceLoginFlow
import app.actions.ErrorReportingCoroutine
import app.actions.Failed
import app.actions.LoadState
import app.actions.SignedOutUser
import app.actions.ValidateKeyAction
import app.actions.Waiting
import app.actions.clearHostingSession
import app.browser.openExternalUrl
import com.dalvaro.andcode.R

/**
 * Reads the account state from modelsFlow and shows one line for it, then the actions that fit
 * that state. When connected, only sign-out is offered; otherwise there is a key field with
 * Connect and a device Sign in. Every button sends its suspend work through the same run wrapper.
 */
@Composable
fun AccountScreen(appGraph: AccountService, onBack: () -> Unit) {
    // Recomposes each time modelsFlow emits, so the status line and the buttons below always
    // follow the latest state.
    val state by appGraph.modelsFlow.collectAsState()
    var key by remember { mutableStateOf("") }
    val context = LocalContext.current
    // Wraps a suspend block in ErrorReportingCoroutine bound to appGraph and starts it through
    // launchCheck.
    val run = { block: suspend () -> Unit -> appGraph.launchCheck { ErrorReportingCoroutine(block, appGraph).run() } }
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        TextButton(onClick = onBack) { Text("Back") }
        Text(stringResource(R.string.menu_account))
        // The state is copied into s so that the smart casts below work on the delegated property.
        when (val s = state) {
            is ConnectedState -> Text("Connected ${s.name.orEmpty()}")
            is Waiting -> {
                Text(s.userCode)
                // The device-login link opens outside the app, using the current Context.
                TextButton(onClick = { openExternalUrl(context, s.url) }) { Text(s.url) }
            }
            is Failed -> Text(s.message)
            Checking, LoadState.Idle -> Text("…")
            SignedOutUser -> Text("Signed out")
            else -> Text(s.toString())
        }
        // Any state other than ConnectedState, including Waiting and Failed, shows both sign-in
        // routes.
        if (state is ConnectedState) {
            Button(onClick = { run { clearHostingSession(appGraph) } }) { Text("Sign out") }
        } else {
            OutlinedTextField(key, { key = it }, singleLine = true, label = { Text("Key") })
            // Connect stays disabled for a blank key such as "  ". The key is passed on exactly as
            // typed, without trimming.
            Button(onClick = { run { ValidateKeyAction(key, appGraph)() } }, enabled = key.isNotBlank()) { Text("Connect") }
            Button(onClick = { run { DeviceLoginFlow(appGraph).run() } }) { Text("Sign in") }
        }
    }
}
