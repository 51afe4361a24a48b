package app.chat

import android.content.Context
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.TestServers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The chat talks to the server the user connects to from the app's own screens. */
@OptIn(ExperimentalCoroutinesApi::class, ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class ChatBackendTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val openCode = TestServers.RealOpenCode()
    }

    // Effects resume on the main thread, as on a phone (the rule's default dispatcher resumes them on whichever thread completes them).
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    private val app get() = ApplicationProvider.getApplicationContext<Context>() as AndCodeApplication

    /**
     * Lets time pass as on a phone (the test clock in 100 ms steps, with the app's work on the main looper) until [text]
     * shows: the rule's own idling jumps its clock over every pending delay and never gets idle while a screen polls.
     */
    private fun waitForText(text: String, timeout: Long = 30_000) {
        val end = System.currentTimeMillis() + timeout
        while (compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty()) {
            if (System.currentTimeMillis() > end) {
                throw AssertionError("no \"$text\" in:\n" + compose.onAllNodes(isRoot(), useUnmergedTree = true).printToString(Int.MAX_VALUE))
            }
            compose.mainClock.advanceTimeBy(100)
            Thread.sleep(20)
        }
    }

    private fun send(prompt: String) {
        waitForText("Send")
        compose.onNodeWithTag("chat-input").performTextInput(prompt)
        compose.mainClock.advanceTimeBy(100)
        compose.onNodeWithText("Send").performClick()
    }

    @Test
    fun aConnectedServerAnswersTheChat() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.mainClock.autoAdvance = false
            waitForText(app.getString(R.string.onboarding_next_connection))
            compose.onNodeWithText(app.getString(R.string.onboarding_next_connection)).performClick()
            waitForText(app.getString(R.string.route_remote_url))
            compose.onNodeWithText(app.getString(R.string.route_remote_url)).performTextInput(openCode.server.baseUrl)
            compose.mainClock.advanceTimeBy(100)
            compose.onNodeWithText(app.getString(R.string.route_remote_connect)).performSemanticsAction(SemanticsActions.OnClick)
            send("hello brave world")
            waitForText("world brave hello")
            send("one two three")
            waitForText("three two one")
        }
    }
}
