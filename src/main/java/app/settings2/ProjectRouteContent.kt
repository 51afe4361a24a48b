/*
 * The two text settings that apply to every project: the agent instructions given to each agent (kind 0,
 * "settings-agent-instructions") and the global project actions file (kind 1, "settings-project-actions"), which the
 * actions screen merges before each project's own .and-code/actions.json. The page shows the stored text from the
 * settings state the reader returns, lets it be edited and saves it through the settings store; the actions file is
 * checked with the actions screen's own parser as it is typed.
 */
package app.settings2

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.chat.ui.AppSettingsState
import app.chat.ui.AppSettingsStore
import app.dispatch2.ActionSource
import app.dispatch2.ConfigParser
import app.dispatch2.Malformed
import app.dispatch2.Parsed
import com.dalvaro.andcode.R

class ProjectRouteContent(
    private val settings: () -> Any?,
    private val store: AppSettingsStore,
    private val navigator: NavHostController,
    private val kind: Int,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val state = settings() as AppSettingsState
        val saved = if (kind == 0) state.agentInstructions else state.globalProjectActions
        var text by remember(saved) { mutableStateOf(saved) }
        // ActionDispatcher 18 stores the agent instructions, 19 the global actions file.
        val save = remember(store) { ActionDispatcher(store, 18 + kind) }
        Column(
            modifier = Modifier.fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = { navigator.popBackStack() }) { Text(stringResource(R.string.back)) }
                Text(
                    stringResource(if (kind == 0) R.string.settings_agent_instructions else R.string.settings_project_actions),
                    style = MaterialTheme.typography.titleLarge,
                )
            }
            Text(stringResource(if (kind == 0) R.string.settings_agent_instructions_hint else R.string.settings_project_actions_hint))
            OutlinedTextField(value = text, onValueChange = { text = it }, modifier = Modifier.fillMaxWidth(), minLines = 8)
            if (kind == 1) {
                val parsed = ConfigParser.parse(text, ActionSource.GLOBAL)
                if (parsed is Malformed) {
                    Text(stringResource(R.string.settings_project_actions_malformed, parsed.reason), color = MaterialTheme.colorScheme.error)
                } else if (parsed is Parsed) {
                    Text(stringResource(R.string.settings_project_actions_count, parsed.actions.size))
                }
            }
            Button(onClick = { save(text) }, enabled = text != saved) { Text(stringResource(R.string.save)) }
        }
    }
}
