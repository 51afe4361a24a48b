/*
 * The voice assistant's bar on the main screen: while the assistant is active it shows what the
 * assistant is doing, a button to its settings and one to close it. MainScreenContent calls it
 * from lowered code with the composer in hand.
 */
package assistant

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.compose.composeCall
import com.dalvaro.andcode.R

/** What the voice assistant is doing, with the text its bar shows. */
enum class AssistantStatus(val label: Int) {
    IDLE(R.string.assistant_status_idle),
    LISTENING(R.string.assistant_status_listening),
    THINKING(R.string.assistant_status_thinking),
    SPEAKING(R.string.assistant_status_speaking),
}

object AssistantBar {
    /** Draws the bar when [active]; [modifier] null means Modifier, [defaults] is the lowered default mask. */
    @Suppress("UNUSED_PARAMETER")
    fun show(
        onOpenSettings: () -> Unit,
        active: Boolean,
        modifier: Modifier?,
        defaults: Int,
        status: AssistantStatus,
        onDismiss: () -> Unit,
        composer: Composer,
        changed: Int,
    ) {
        composeCall(composer, changed) { Bar(onOpenSettings, active, modifier ?: Modifier, status, onDismiss) }
    }
}

@Composable
private fun Bar(onOpenSettings: () -> Unit, active: Boolean, modifier: Modifier, status: AssistantStatus, onDismiss: () -> Unit) {
    if (!active) return
    Surface(modifier.fillMaxWidth(), tonalElevation = 3.dp) {
        Row(Modifier.padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(status.label), Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
            IconButton(onClick = onOpenSettings) {
                Icon(Icons.Filled.Settings, stringResource(R.string.assistant_settings))
            }
            IconButton(onClick = onDismiss) {
                Icon(Icons.Filled.Close, stringResource(R.string.assistant_close))
            }
        }
    }
}
