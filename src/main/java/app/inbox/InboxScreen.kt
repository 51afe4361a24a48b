/*
 * The inbox route's screen: approvals waiting for an answer, running sessions and finished ones, each section under
 * its header, with the actions the route hands in.
 */
package app.inbox

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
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
    val uiState = state ?: InboxUiState()
    val content = uiState.content
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(8.dp)) {
            TextButton(onClick = onBack) { Text(stringResource(R.string.back)) }
            Text(stringResource(R.string.inbox), Modifier.weight(1f).padding(12.dp))
            TextButton(onClick = onMarkAllRead) { Text(stringResource(R.string.inbox_mark_all_read)) }
        }
        if (uiState.failure != null) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                Text(stringResource(R.string.inbox_action_failed), Modifier.weight(1f))
                TextButton(onClick = onConsumeFailure) { Text(stringResource(R.string.cancel)) }
            }
        }
        if (content.pendingApprovals.isEmpty() && content.running.isEmpty() && content.finished.isEmpty()) {
            Text(stringResource(R.string.inbox_empty), Modifier.padding(16.dp))
            return@Column
        }
        LazyColumn(Modifier.fillMaxSize()) {
            if (content.pendingApprovals.isNotEmpty()) item(key = "h-approvals") { SectionHeader(0, content) }
            items(content.pendingApprovals, key = { it.itemKey }) { item ->
                val approval = item as PendingApproval
                val answering = approval.request.id in uiState.answeringIds
                Column(Modifier.fillMaxWidth().padding(16.dp)) {
                    Text(approval.request.action)
                    // A resource that is a web address (a fetch's URL) opens in the browser.
                    approval.request.resources.forEach { resource ->
                        if (resource.startsWith("http://") || resource.startsWith("https://")) {
                            TextButton(onClick = { onOpenLink(resource) }) { Text(resource) }
                        } else {
                            Text(resource)
                        }
                    }
                    Row {
                        TextButton(enabled = !answering, onClick = { onAnswer(approval, PermissionResponse.ONCE, false) }) { Text(stringResource(R.string.inbox_allow_once)) }
                        TextButton(enabled = !answering, onClick = { onAnswer(approval, PermissionResponse.ALWAYS, true) }) { Text(stringResource(R.string.inbox_allow_always)) }
                        TextButton(enabled = !answering, onClick = { onAnswer(approval, PermissionResponse.REJECT, false) }) { Text(stringResource(R.string.inbox_reject)) }
                    }
                }
            }
            if (content.running.isNotEmpty()) item(key = "h-running") { SectionHeader(1, content) }
            items(content.running, key = { it.itemKey }) { item ->
                val chat = item as InboxChat
                Row(Modifier.fillMaxWidth().clickable { onOpenChat(chat) }.padding(16.dp)) {
                    Text(chat.session.title, Modifier.weight(1f))
                    TextButton(enabled = chat.sessionId !in uiState.stoppingIds, onClick = { onStop(chat) }) { Text(stringResource(R.string.schedule_stop)) }
                }
            }
            if (content.finished.isNotEmpty()) item(key = "h-finished") { SectionHeader(2, content) }
            items(content.finished, key = { it.itemKey }) { item ->
                val chat = item as InboxChat
                var reply by remember(chat.sessionId) { mutableStateOf("") }
                Column(Modifier.fillMaxWidth().clickable { onOpenChat(chat) }.padding(16.dp)) {
                    Text(chat.session.title)
                    if (chat.sessionId in uiState.failedReplyIds) Text(stringResource(R.string.inbox_action_failed))
                    Row {
                        TextButton(onClick = { onMarkRead(chat) }) { Text(stringResource(R.string.inbox_mark_read)) }
                        TextButton(onClick = { onSelect(chat) }) { Text(stringResource(R.string.inbox_select)) }
                    }
                    Row {
                        TextField(reply, { reply = it }, Modifier.weight(1f), label = { Text(stringResource(R.string.inbox_reply)) })
                        Button(
                            enabled = reply.isNotBlank() && chat.sessionId !in uiState.sendingIds,
                            onClick = { onReply(chat, reply); reply = "" },
                        ) { Text(stringResource(R.string.inbox_send)) }
                    }
                }
            }
        }
    }
}
