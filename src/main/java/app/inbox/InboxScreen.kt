/*
 * The inbox route's screen: approvals waiting for an answer, running sessions and finished ones, each section under
 * its header, with the actions the route hands in.
 */
package app.inbox

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.platform.LocalView
import app.files.HapticHelper
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
import app.permission.PermissionResponse
import com.dalvaro.andcode.R

/**
 * Adapts InboxScaffoldContent's callbacks, which take any InboxItem, to the route's typed
 * callbacks by checking or casting each row.
 */
@Composable
fun InboxScreen(
    state: InboxUiState?,
    onOpenLink: (String) -> Unit,
    onOpenChat: (InboxChat) -> Unit,
    onAnswer: (PendingApproval, PermissionResponse, Boolean) -> Unit,
    onStop: (InboxChat) -> Unit,
    onReply: (InboxChat, String) -> Unit,
    onMarkRead: (InboxChat) -> Unit,
    onMarkAllRead: () -> Unit,
    onConsumeFailure: () -> Unit,
    onSelect: (InboxChat) -> Unit,
    onBack: () -> Unit,
) {
    // A null state renders as a fresh InboxUiState, so the header and the default content show
    // before the first real state arrives.
    val uiState = state ?: InboxUiState()
    val content = uiState.content
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(8.dp)) {
            TextButton(onClick = onBack) { Text(stringResource(R.string.back)) }
            Text(stringResource(R.string.inbox), Modifier.weight(1f).padding(12.dp))
            TextButton(onClick = onMarkAllRead) { Text(stringResource(R.string.inbox_mark_all_read)) }
        }
        // The banner stays as long as failure is non-null; its button only calls onConsumeFailure,
        // and clearing the failure is up to the route.
        if (uiState.failure != null) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                Text(stringResource(R.string.inbox_action_failed), Modifier.weight(1f))
                TextButton(onClick = onConsumeFailure) { Text(stringResource(R.string.cancel)) }
            }
        }
        // The first commit's list: InboxScaffoldContent shows the empty view or the sections with their rows.
        val haptic = HapticHelper(LocalView.current, true)
        // The scaffold returns a function of PaddingValues, called here with zero padding.
        // onSelect opens a chat row, a Running row's wrapped chat, or an approval's first http or
        // https resource; with no such resource nothing happens. The scaffold's onOpen goes to the
        // route's onSelect. The approval response string must equal some PermissionResponse
        // entry's response, since first has no fallback. onReject stops the item's unwrapped chat.
        // onStop, onOpen and onDismiss accept only InboxChat rows. A null reply text is sent as an
        // empty string.
        InboxScaffoldContent(
            state = content,
            onSelect = { item ->
                when (item) {
                    is InboxChat -> onOpenChat(item)
                    is SessionEntry -> onOpenChat(item.entry)
                    // An approval's web resource opens in the browser.
                    is PendingApproval -> item.request.resources.firstOrNull { it.startsWith("http://") || it.startsWith("https://") }?.let(onOpenLink)
                }
            },
            uiState = uiState,
            haptic = haptic,
            onApprove = { item, response, always ->
                onAnswer(item as PendingApproval, PermissionResponse.entries.first { it.response == response }, always)
            },
            onReject = { onStop(it.chat) },
            onStop = { onStop(it as InboxChat) },
            onRetry = { item, text -> onReply(item as InboxChat, text.orEmpty()) },
            onOpen = { onSelect(it as InboxChat) },
            onDismiss = { onMarkRead(it as InboxChat) },
        )(PaddingValues())
    }
}
