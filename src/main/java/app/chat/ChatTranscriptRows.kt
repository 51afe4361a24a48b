/*
 * The rows the chat transcript (ChatListContent) adds around the messages, in their plainest form:
 * a message, the stall and retry notices, the working indicator, a permission card, the footer of
 * a finished reply and the error banner.
 */
package app.chat

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.permission.PermissionResponse
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.PermissionRequest
import java.text.DateFormat
import java.util.Date

/** Which of the error banner's buttons apply to the current error. */
internal class ErrorActions(val canRetry: Boolean, val canShowDetails: Boolean)

/**
 * What the chat screen hands its messages beside ChatListContent's values: the pinned messages' ids, a tool card's select
 * and open, and from a message's long press's menu its pin (true) or unpin (false), its prompt sent again and a link of it opened.
 */
internal class TranscriptMarks(
    val pinnedIds: Set<String>, val onToolSelect: (Any?) -> Unit, val onToolOpen: () -> Unit, val onPin: (String, Boolean) -> Unit,
    val onRetry: (ChatMessageUi) -> Unit, val onLink: (String) -> Unit,
)

internal val LocalTranscriptMarks = staticCompositionLocalOf<TranscriptMarks> { error("no TranscriptMarks provided") }

/** A message's text is cut to this many characters until the message is expanded. */
private const val COLLAPSED_LENGTH = 600

@Composable
internal fun LazyItemScope.ChatMessageItem(
    item: ChatMessageUi,
    expanded: Boolean,
    state: ChatUiState,
    latestKey: String?,
    expandedState: MutableState<Set<String>>,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit,
    onAction: (MessageActionTarget) -> Unit,
    menuState: MutableState<MessageActionTarget?>,
    editState: MutableState<String?>,
) {
    val text = item.text
    val marks = LocalTranscriptMarks.current
    val open = expanded || item.id in expandedState.value
    // Only the latest user message can be edited, and not while its reply is running.
    val target = MessageActionTarget(item.id, text, item.isUser && item.id == latestKey && !state.isProcessing)
    val toggle = { expandedState.value = if (open) expandedState.value - item.id else expandedState.value + item.id }
    // A tap expands a long text, and a reply's parts (reasoning, tool calls, edits) show while it is expanded.
    val expandable = text.length > COLLAPSED_LENGTH || item.parts.any { it !is TextPart }
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp).combinedClickable(
            onClick = { if (expandable) toggle() },
            onLongClick = { onSelect(item.id); menuState.value = target },
        ),
    ) {
        Text(stringResource(if (item.isUser) R.string.chat_sender_user else R.string.chat_sender_assistant), style = MaterialTheme.typography.labelSmall)
        if (item.id in marks.pinnedIds) Text("📌 " + stringResource(R.string.sessions_pinned), style = MaterialTheme.typography.labelSmall)
        StyledText(if (open || text.length <= COLLAPSED_LENGTH) text else text.take(COLLAPSED_LENGTH) + "…")
        if (item.attachments.isNotEmpty()) Text(item.attachments.joinToString { it.filename }, style = MaterialTheme.typography.bodySmall)
        // A reply's tools: the running call or the summary (PartContent), then the counts per category.
        val summary = if (item.isUser) null else summarizeParts(item.parts)
        if (summary != null && (summary.toolCounts.isNotEmpty() || summary.reasoningCount > 0)) {
            val tint = MaterialTheme.colorScheme.primary
            val size = summary.toSize()
            PartContent(summary.activeTool, tint, size)
            FlowRow(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) { FlowRowContent(size, tint) }
        }
        if (open) {
            val partRows = LazyListItemContent(item.parts, true, { toggle() }, marks.onToolOpen, marks.onToolSelect)
            item.parts.indices.forEach { partRows(this@ChatMessageItem, it) }
        }
        DropdownMenu(
            expanded = menuState.value?.id == item.id,
            onDismissRequest = { menuState.value = null; onDismiss() },
        ) {
            DropdownMenuItem(text = { Text(stringResource(R.string.copy_label)) }, onClick = { menuState.value = null; onAction(target) })
            // The menu takes a phone's next touch after the long press, so Pin and Unpin, Retry and the message's links are here.
            val pinned = item.id in marks.pinnedIds
            DropdownMenuItem(text = { Text(if (pinned) "Unpin" else "Pin") }, onClick = { menuState.value = null; onDismiss(); marks.onPin(item.id, !pinned) })
            if (item.isUser) {
                DropdownMenuItem(text = { Text(stringResource(R.string.chat_error_retry)) }, onClick = { menuState.value = null; onDismiss(); marks.onRetry(item) })
            }
            // Each of the message's links opens in the browser, without the punctuation that follows it.
            app.preview.previewUrlRegex.findAll(text).map { it.value }.distinct().forEach { url ->
                DropdownMenuItem(text = { Text(url, maxLines = 1) }, onClick = { menuState.value = null; onDismiss(); marks.onLink(url) })
            }
            if (target.canEdit) {
                DropdownMenuItem(text = { Text(stringResource(R.string.edit_label)) }, onClick = { menuState.value = null; editState.value = item.id })
            }
        }
    }
}

@Composable
internal fun StallNotice(state: ChatUiState, onContinue: () -> Unit, onCancel: () -> Unit) {
    val stall = state.stall ?: return
    Column(Modifier.fillMaxWidth().padding(8.dp).testTag("chat-stall")) {
        Text(stringResource(R.string.session_stalled_title), style = MaterialTheme.typography.titleSmall)
        Text(stall.detail ?: stall.reason.name, style = MaterialTheme.typography.bodySmall)
        Row {
            TextButton(onClick = onContinue) { Text(stringResource(R.string.continue_label)) }
            TextButton(onClick = onCancel) { Text(stringResource(android.R.string.cancel)) }
        }
    }
}

@Composable
internal fun RetryNotice(state: ChatUiState) {
    val retry = state.retry ?: return
    Text(
        stringResource(R.string.chat_retry_attempt, retry.attempt, retry.message ?: stringResource(R.string.retry_message)),
        Modifier.fillMaxWidth().padding(8.dp),
        style = MaterialTheme.typography.bodySmall,
    )
}

@Composable
internal fun ProcessingIndicator(state: ChatUiState) {
    Row(Modifier.fillMaxWidth().padding(8.dp).testTag("chat-processing"), verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(Modifier.padding(end = 8.dp))
        // A streamed partial reply shows beside the indicator.
        if (state.partialText.isNotEmpty()) Text(state.partialText, style = MaterialTheme.typography.bodySmall)
    }
}

/** A permission request card; [onReply] gets the session id, the request id and the reply's wire value. */
@Composable
internal fun PermissionRequestCard(request: PermissionRequest, onReply: (String, String, String) -> Unit) {
    val toggle = remember(request.id) { mutableStateOf(false) }
    PermissionRequestContent(request.action, 0L, toggle, request.resources, request) { sessionId, requestId, response ->
        onReply(sessionId as String, requestId as String, (response as PermissionResponse).response)
    }()
}

/** When and after how long the last reply finished. */
@Composable
internal fun ChatFooter(state: ChatUiState) {
    val last = state.messages.lastOrNull { !it.isUser } ?: return
    val completed = last.completedAt ?: return
    val seconds = ((completed - (last.createdAt ?: completed)) / 1000).coerceAtLeast(0)
    Text(
        stringResource(R.string.chat_footer_finished, DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(completed)), seconds),
        Modifier.fillMaxWidth().padding(8.dp),
        style = MaterialTheme.typography.labelSmall,
    )
}

@Composable
internal fun ErrorBanner(
    message: String,
    actions: ErrorActions,
    state: ChatUiState,
    onRetry: () -> Unit,
    onDetails: () -> Unit,
    onDismiss: () -> Unit,
    onClose: () -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(8.dp).testTag("chat-error")) {
        Text(message, color = MaterialTheme.colorScheme.error)
        state.sessionNotice?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        Row {
            if (actions.canRetry) TextButton(onClick = onRetry) { Text(stringResource(R.string.chat_error_retry)) }
            if (actions.canShowDetails) TextButton(onClick = onDetails) { Text(stringResource(R.string.details)) }
            TextButton(onClick = { onDismiss(); onClose() }) { Text(stringResource(R.string.chat_error_dismiss)) }
        }
    }
}
