package app.runtime2

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.dalvaro.andcode.passTime

/**
 * Drives MainActivity's chat as a phone does for the agent chat tests: the rule's clock and the main looper's pass in
 * 100 ms steps (passTime), with the app's work between them, until what is awaited shows or [timeout] runs out;
 * [describe] turns what was awaited into the failure's message (with what the screen held).
 */
class ChatDriver(private val compose: ComposeTestRule, private val timeout: Long, private val describe: (String) -> String) {
    fun awaitText(text: String, timeout: Long = this.timeout) =
        await("no $text", timeout) { compose.onAllNodes(hasText(text, substring = true), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

    fun awaitGone(text: String) =
        await("still $text", timeout) { compose.onAllNodes(hasText(text), useUnmergedTree = true).fetchSemanticsNodes().isEmpty() }

    private fun await(what: String, timeout: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeout
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError(describe(what))
            compose.passTime(100)
            Thread.sleep(20)
        }
    }

    fun send(prompt: String) {
        compose.onNodeWithTag("chat-input").performTextInput(prompt)
        compose.passTime(100)
        compose.onNodeWithText("Send").performClick()
    }

    fun click(text: String) {
        compose.onAllNodes(hasText(text, substring = true))[0].performClick()
        compose.passTime(100)
    }

    /** ⋮ → [runtime] (the menu lists each agent runtime): the chat's backend becomes it, whose name its bar then shows. */
    fun chooseRuntime(runtime: String) {
        awaitText("⋮")
        click("⋮")
        awaitText(runtime)
        // The menu's popup is the last root.
        compose.onAllNodes(hasText(runtime)).onLast().performClick()
        await("the chat not on $runtime", timeout) { compose.onAllNodes(hasTestTag("chat-connection") and hasText(runtime)).fetchSemanticsNodes().isNotEmpty() }
    }
}
