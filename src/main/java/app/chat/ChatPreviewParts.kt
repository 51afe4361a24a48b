/*
 * The two rows ChatPreviewContent stacks above its content, in their plainest form: the header
 * (the chat's title and state, with send, retry and dismiss) and the action bar (one button that
 * opens the previewed item while enabled).
 */
package app.chat

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dalvaro.andcode.R

@Composable
internal fun ChatPreviewHeader(
    state: ChatUiState,
    showActions: Boolean,
    subtitle: String?,
    onSend: () -> Unit,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
) {
    Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(state.sessionTitle.ifEmpty { state.serverName }, style = MaterialTheme.typography.titleMedium)
            val detail = subtitle ?: state.connectionError
            if (detail != null) Text(detail, style = MaterialTheme.typography.bodySmall)
        }
        if (showActions) {
            TextButton(onClick = onSend) { Text("Send") }
            TextButton(onClick = onRetry) { Text("Retry") }
        }
        TextButton(onClick = onDismiss) { Text(stringResource(R.string.close)) }
    }
}

@Composable
internal fun ChatPreviewActionBar(onItemClick: () -> Unit, label: String?, enabled: Boolean) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp)) {
        TextButton(onClick = onItemClick, enabled = enabled) { Text(label ?: "Open") }
    }
}
