/*
 * Renders a chat preview either as a bare full-size column or as that same column wrapped in a
 * full-size Surface, with an integer mode choosing between them. Both paths end in one shared
 * column that stacks a header, an action bar and then the caller's content. The class only holds
 * the state and callbacks and passes them on unchanged, so both variants always get identical
 * inputs.
 */
package app.chat

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.ui.draw.clipToBounds

/**
 * Holds every input for the preview, and Render picks the layout from mode on each composition.
 */
class ChatPreviewContent(
    private val mode: Int,
    private val messageState: ChatUiState,
    private val onSend: () -> Unit,
    private val onRetry: () -> Unit,
    private val onDismiss: () -> Unit,
    private val enabled: Boolean,
    private val onItemClick: () -> Unit,
    private val content: @Composable (Modifier) -> Unit,
) {
    @Composable
    fun Render() {
        // Only mode 0 gives the bare column; any other value, such as 1 or -1, takes the card
        // path.
        if (mode == 0) {
            ChatPreviewColumn(
                messageState = messageState,
                onSend = onSend,
                onRetry = onRetry,
                onDismiss = onDismiss,
                enabled = enabled,
                onItemClick = onItemClick,
                content = content,
            )
        } else {
            ChatPreviewCard(
                messageState = messageState,
                onSend = onSend,
                onRetry = onRetry,
                onDismiss = onDismiss,
                enabled = enabled,
                onItemClick = onItemClick,
                content = content,
            )
        }
    }
}

@Composable
private fun ChatPreviewCard(
    messageState: ChatUiState,
    onSend: () -> Unit,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
    enabled: Boolean,
    onItemClick: () -> Unit,
    content: @Composable (Modifier) -> Unit,
) {
    // The test tag lets UI tests find the card variant, while the bare column carries no tag of
    // its own here.
    Surface(modifier = Modifier.fillMaxSize().testTag("chat-preview-card")) {
        ChatPreviewColumn(
            messageState = messageState,
            onSend = onSend,
            onRetry = onRetry,
            onDismiss = onDismiss,
            enabled = enabled,
            onItemClick = onItemClick,
            content = content,
        )
    }
}

/**
 * The shared layout for both variants, whose children are laid out top to bottom in call order.
 */
@Composable
private fun ChatPreviewColumn(
    messageState: ChatUiState,
    onSend: () -> Unit,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
    enabled: Boolean,
    onItemClick: () -> Unit,
    content: @Composable (Modifier) -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
        // Send, retry and dismiss go to the header, while the item click and the enabled flag go
        // only to the action bar.
        ChatPreviewHeader(messageState, true, null, onSend, onRetry, onDismiss)
        ChatPreviewActionBar(onItemClick, null, enabled)
        // The caller-supplied content gets the remaining modifier chain.
        content(Modifier.navigationBarsPadding().fillMaxWidth(1.0f).clipToBounds())
    }
}
