package app.ui2

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

/** A Json instance set up by [configure] (the callers pass their flag-setting JsonBuilder callbacks). */
@JvmName("Json")
fun buildJson(configure: (JsonBuilder) -> Any?): Json = Json { configure(this) }

/** [buildJson] under the name Java's ShellUtils calls it by. */
@JvmName("buildJson")
fun jsonFor(configure: (JsonBuilder) -> Any?): Json = buildJson(configure)

/** A drawer entry that opens the inbox (or another screen): the icon, the label, and the click. */
@androidx.compose.runtime.Composable
fun drawerInboxItem(labelRes: Int, iconRes: Int, onClick: () -> Unit) {
    androidx.compose.material3.NavigationDrawerItem(
        label = { androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(labelRes)) },
        selected = false,
        onClick = onClick,
        icon = { androidx.compose.material3.Icon(androidx.compose.ui.res.painterResource(iconRes), contentDescription = null) },
    )
}

/** A drawer row: the icon, the label and, when [timestamp] (epoch ms) is set, how long ago it was. */
@androidx.compose.runtime.Composable
fun actionItem(icon: androidx.compose.ui.graphics.vector.ImageVector, label: String, timestamp: Long, onClick: () -> Unit = {}) {
    androidx.compose.material3.NavigationDrawerItem(
        label = { androidx.compose.material3.Text(label, maxLines = 1, overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis) },
        selected = false,
        onClick = onClick,
        icon = { androidx.compose.material3.Icon(icon, contentDescription = null) },
        badge = if (timestamp > 0) {
            { androidx.compose.material3.Text(android.text.format.DateUtils.getRelativeTimeSpanString(timestamp).toString()) }
        } else {
            null
        },
    )
}

/**
 * Route "settings-server-info": every registered backend with its agent, where it runs and its connection state.
 * Called from lowered code (settings2/AgentSelectionScreen) with the composer in hand.
 */
fun ServerInfoScreen(repository: app.connection.ConnectionRepository, onBack: () -> Unit, composer: androidx.compose.runtime.Composer, changed: Int) =
    app.compose.composeCall(composer, changed) {
        val runtimes by repository.runtimes.collectAsState()
        Column(Modifier.padding(16.dp)) {
            TextButton(onClick = onBack) { Text("Back") }
            runtimes.forEach { runtime ->
                val connection by runtime.connectionState.collectAsState()
                Text("${runtime.displayName} · ${runtime.agent.name} · ${runtime.location} · $connection")
            }
        }
    }
