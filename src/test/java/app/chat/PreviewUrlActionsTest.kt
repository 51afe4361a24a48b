/*
 * Checks which URLs the ToolLambda(27) callback takes from a reply's text.
 */
package app.chat

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The chat's preview-URL callbacks (ToolLambda kind 27): the local URLs a reply names. */
@RunWith(RobolectricTestRunner::class)
class PreviewUrlActionsTest {
    @Test
    fun replyGivesItsLocalUrlsOnceInOrder() {
        val reply = ChatMessage(
            "a1", false,
            listOf(TextPart("t1", "Open http://localhost:5173/app. Docs at https://example.com/x, API on (http://127.0.0.1:8080/api) and http://localhost:5173/app again")),
        )
        // Only the two local addresses are expected, in first-seen order and with the repeat
        // dropped. The sentence's full stop and the wrapping parentheses are stripped, and the
        // public link is left out.
        assertEquals(listOf("http://localhost:5173/app", "http://127.0.0.1:8080/api"), ToolLambda(27).invoke(reply))
    }
}
