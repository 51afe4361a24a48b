/*
 * The inbox list's rows that InboxListContent and SectionItems hand their entries to: a running session (title, stop),
 * a finished one (title, mark read, select, reply; stop while a reply runs) and the view shown when all sections are empty.
 */
package app.inbox

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.files.HapticHelper
import app.files.UiEvent
import com.dalvaro.andcode.R

/** A running session: its title opens it, the stop button is off while its stop is in flight. */
@Composable
internal fun RunningItemRow(item: InboxItem, isStopping: Boolean, onClick: () -> Unit, onStopClick: () -> Unit, modifier: Modifier) {
    val chat = item.chat
    Row(modifier.fillMaxWidth().clickable(onClick = onClick).padding(16.dp)) {
        Text(chat.session.title, Modifier.weight(1f))
        TextButton(enabled = !isStopping, onClick = onStopClick) { Text(stringResource(R.string.schedule_stop)) }
    }
}

/** A finished session: open, mark read, select, and a reply that runs it again (stoppable while it is sent). */
@Composable
internal fun LazyItemScope.FinishedItems(
    item: InboxItem,
    uiState: InboxUiState,
    onStop: (InboxItem) -> Unit,
    onSelect: (InboxItem) -> Unit,
    haptic: HapticHelper,
    onRetry: (InboxItem, String?) -> Unit,
    onOpen: (InboxItem) -> Unit,
    onDismiss: (InboxItem) -> Unit,
) {
    val chat = item as InboxChat
    var reply by remember(chat.sessionId) { mutableStateOf("") }
    val sending = chat.sessionId in uiState.sendingIds
    Column(Modifier.animateItem().fillMaxWidth().clickable { onSelect(item) }.padding(16.dp)) {
        Text(chat.session.title)
        if (chat.sessionId in uiState.failedReplyIds) Text(stringResource(R.string.inbox_action_failed))
        Row {
            TextButton(onClick = { onDismiss(item) }) { Text(stringResource(R.string.inbox_mark_read)) }
            TextButton(onClick = { onOpen(item) }) { Text(stringResource(R.string.inbox_select)) }
            if (sending && chat.sessionId !in uiState.stoppingIds) {
                TextButton(onClick = { onStop(item) }) { Text(stringResource(R.string.schedule_stop)) }
            }
        }
        Row {
            TextField(reply, { reply = it }, Modifier.weight(1f), label = { Text(stringResource(R.string.inbox_reply)) })
            Button(
                enabled = reply.isNotBlank() && !sending,
                onClick = {
                    haptic.performHaptic(UiEvent.CONFIRM)
                    onRetry(item, reply)
                    reply = ""
                },
            ) { Text(stringResource(R.string.inbox_send)) }
        }
    }
}

/** What the inbox shows with no approval, running or finished session. */
@Composable
internal fun EmptyInboxState(modifier: Modifier) {
    Text(stringResource(R.string.inbox_empty), modifier.padding(16.dp))
}

/** The session of a running row (SectionItems reads it off the item: a Running row's entry). */
internal val InboxItem.session: com.dalvaro.andcode.core.api.OpenCodeSession get() = chat.session
