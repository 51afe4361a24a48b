/*
 * Checks that when ChatPreviewContent is called with mode 1 it places the caller's content inside
 * the node tagged "chat-preview-card", using a Robolectric-hosted Compose rule.
 */
package app.chat

import androidx.compose.material3.Text
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The chat preview panel (ChatPreviewContent): any mode but 0 draws the card, holding the caller's content. */
@RunWith(RobolectricTestRunner::class)
class ChatPreviewContentTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun theCardModeShowsTheCallersContentInTheCard() {
        compose.setContent {
            // The trailing content lambda receives a value that is passed on as Text's modifier,
            // so the caller's node picks up whatever the card supplies. Render() has to be called
            // for anything to appear.
            ChatPreviewContent(1, ChatUiState(sessionTitle = "Fix the build"), {}, {}, {}, true, {}) { Text("preview body", it) }.Render()
        }
        // The text must sit under the card's tag, so content drawn outside the card would fail the
        // check.
        compose.onNode(hasText("preview body") and hasAnyAncestor(hasTestTag("chat-preview-card"))).assertExists()
    }
}
