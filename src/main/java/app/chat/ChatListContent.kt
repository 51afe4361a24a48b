/*
 * Fills a lazy list with the chat's rows in a fixed order: message items, then at most one status
 * notice, then pending permission requests, pending questions, an optional footer and last an
 * error banner. The class is itself a function of LazyListScope, so it can be passed wherever list
 * content is expected. It keeps no state of its own. Expanded ids, the open menu and the edit
 * target live in the MutableState objects the caller hands in.
 */
package app.chat

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import com.dalvaro.andcode.core.api.PermissionRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ChatListContent(
    private val state: ChatUiState,
    private val items: List<ChatMessageUi>,
    private val expanded: Boolean,
    private val expandedState: MutableState<Set<String>>,
    private val onSelect: (String) -> Unit,
    private val onDismiss: () -> Unit,
    private val onAction: (MessageActionTarget) -> Unit,
    private val menuState: MutableState<MessageActionTarget?>,
    private val editState: MutableState<String?>,
    private val onStallContinue: () -> Unit,
    private val onStallCancel: () -> Unit,
    private val scope: CoroutineScope,
    private val onPermissionReply: suspend (PermissionRequest, String) -> Unit,
    private val onQuestionAnswer: (PendingQuestionUi, Int, String) -> Unit,
    private val onQuestionSubmit: (PendingQuestionUi) -> Unit,
    private val onQuestionSkip: (PendingQuestionUi) -> Unit,
    private val onQuestionDismiss: (PendingQuestionUi) -> Unit,
    private val errorActions: ErrorActions,
    private val onErrorRetry: () -> Unit,
    private val onErrorDetails: () -> Unit,
    private val onErrorDismiss: () -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(p1: LazyListScope) {
        // Id of the most recent user message, if there is one.
        val latestKey = state.messages.lastOrNull { it.isUser }?.id

        // Keying each row by message id keeps per-item state, such as expansion, with the same
        // message when the list changes. Lazy list keys must be unique, so duplicate ids in items
        // are not allowed.
        p1.items(items, key = { it.id }) { item ->
            ChatMessageItem(item, expanded, state, latestKey, expandedState, onSelect, onDismiss, onAction, menuState, editState)
        }

        val retry = state.retry
        val stall = state.stall
        val processing = state.isProcessing
        // The branches exclude each other and are checked in priority order: a stall beats a
        // retry, which beats the plain indicator. For example, processing with both stall and
        // retry set shows only the stall notice. When not processing, nothing is added here.
        if (processing && stall != null) {
            p1.item(key = "stall") { StallNotice(state, onStallContinue, onStallCancel) }
        } else if (processing && retry != null) {
            p1.item(key = "retry") { RetryNotice(state) }
        } else if (processing) {
            p1.item(key = "processing") { ProcessingIndicator(state) }
        }

        // The reply callback suspends, so each reply is launched in the supplied scope. The card's
        // first two callback arguments are ignored and the captured request is used instead.
        p1.items(state.permissions, key = { it.id }) { request ->
            PermissionRequestCard(
                request,
                onReply = { _, _, response -> scope.launch { onPermissionReply(request, response) } },
            )
        }

        val questions = state.questions
        // Kind 0 makes the shared renderer cast its slots as the question callbacks, in answer,
        // submit, skip, dismiss order.
        val questionRenderer = ChatItemRenderer(questions, onQuestionAnswer, onQuestionSubmit, onQuestionSkip, onQuestionDismiss, 0)
        p1.items(questions.size, key = { index -> questions[index].id }) { index ->
            questionRenderer.Content(this, index)
        }

        // The footer only shows while nothing is running, stalled or waiting for a retry.
        if (state.showFooter && !processing && stall == null && retry == null) {
            p1.item { ChatFooter(state) }
        }

        val errorMessage = state.errorMessage
        // The banner is added only for a non-null message, after every other row.
        if (errorMessage != null) {
            p1.item {
                ErrorBanner(errorMessage, errorActions, state, onErrorRetry, onErrorDetails, onErrorDismiss, onDismiss)
            }
        }
    }
}
