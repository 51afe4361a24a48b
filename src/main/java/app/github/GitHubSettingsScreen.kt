/*
 * The GitHub settings page ("settings-github", settings2/SettingsNavGraphBuilder's other index): the signed-in
 * account, the device-flow code while a sign-in waits for authorization, and the sign-in and sign-out buttons.
 */
package app.github

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.settings.SettingsUiState
import com.dalvaro.andcode.R

/**
 * Picks one body by precedence: a signed-in login wins over a pending device code, which wins over
 * the sign-in button. Below any of them an error line shows, and the flow's error takes the place
 * of state.githubError when both are set.
 */
@Composable
fun GitHubSettingsContent(
    state: SettingsUiState,
    onBeginDeviceFlow: () -> Any?,
    onDisconnect: () -> Any?,
    onOpenUrl: (Any?) -> Any?,
    onBack: () -> Any?,
) {
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = { onBack() }) { Text(stringResource(R.string.back)) }
            Text(stringResource(R.string.github_sign_in_title), style = MaterialTheme.typography.titleLarge)
        }
        val login = state.githubLogin
        val flow = state.integrations
        // The sign-in button of the last branch is disabled while githubLoading is set, so a
        // sign-in already requested can't be started a second time from it.
        when {
            login != null -> {
                // The user name is shown when known, else the login itself.
                Text(stringResource(R.string.github_settings_signed_in_as, state.githubUserName ?: login))
                TextButton(onClick = { onDisconnect() }) { Text(stringResource(R.string.github_settings_disconnect)) }
            }
            // Reached only with no login; the address appears both in the text and on a button
            // that passes it to onOpenUrl.
            flow.deviceCode != null -> {
                val code = flow.deviceCode
                Text(stringResource(R.string.github_settings_enter_code, code.userCode, code.verificationUri))
                TextButton(onClick = { onOpenUrl(code.verificationUri) }) { Text(code.verificationUri) }
                // A code without polling set shows no waiting line.
                if (flow.polling) Text(stringResource(R.string.github_waiting))
            }
            else -> Button(onClick = { onBeginDeviceFlow() }, enabled = !state.githubLoading) { Text(stringResource(R.string.github_sign_in_title)) }
        }
        (flow.error ?: state.githubError)?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}
