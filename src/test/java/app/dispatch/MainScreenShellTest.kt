/*
 * Renders the main screen's composable in a Compose test rule over an activity built by
 * Robolectric, then drives the star prompt and the interrupted-run notice by clicking their text
 * and reading the application's preferences. The first test follows the prompt from being put off,
 * through a finished session raising it a second time, to the thank-you snackbar timing out. The
 * second test checks that the notice is shown in place of the prompt, and that the prompt comes
 * back once the notice is dismissed.
 */
package app.dispatch

import androidx.compose.runtime.Composable
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.chat.ExitReason
import app.chat.InterruptedRunNotice
import com.dalvaro.andcode.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainScreenShellTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * Only create() is run on the activity. JUnit makes a new test instance for each test method,
     * so each test gets its own activity and application state.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
    private val app = MainActivity.appOf(activity)
    /**
     * This is a getter, so every read goes back through the application's checker instead of
     * keeping a reference taken at construction.
     */
    private val prefs get() = app.caldaLinChecker.starPreferences.prefs

    @Before
    fun setUp() {
        // The value returned by MainScreenContent is cast to a composable function type and called
        // inside setContent. The cast throws at runtime if the value is anything else.
        compose.setContent { (MainScreenContent(activity, 1) as @Composable () -> Unit)() }
    }

    @Test
    fun theStarPromptComesBackOnceAfterAFinishedSessionWhenPutOff() {
        activity.firstPromptVisible.value = true
        // Putting the prompt off has to both hide it and store the deferred flag. The next two
        // checks cover one each.
        compose.onNodeWithText("Later").performClick()
        compose.waitForIdle()
        assertEquals(true, prefs.getBoolean("github_star_prompt_deferred", false))
        compose.onNodeWithText("Enjoying AndCode?").assertDoesNotExist()

        // A finished session raises the second prompt; showing it is recorded, so the next one does not.
        ActionHandler(app, 1).invoke("ses_1", null, "local")
        compose.onNodeWithText("No thanks").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Enjoying AndCode?").assertDoesNotExist()
        assertEquals(true, prefs.getBoolean("github_star_second_prompt_shown", false))
        // The second-prompt flag is already stored, so a second finished session leaves
        // showStarPrompt false.
        ActionHandler(app, 1).invoke("ses_2", null, "local")
        assertFalse(app.caldaLinChecker.showStarPrompt.value)

        // The thank-you snackbar is marked shown once it is gone.
        app.caldaLinChecker.showThankYou.value = true
        compose.onNodeWithText("Thanks for starring AndCode!").assertIsDisplayed()
        // Moving the test clock forward lets the snackbar's display time run out without real
        // waiting. The shown flag is only expected after the snackbar has gone.
        compose.mainClock.advanceTimeBy(10_000)
        compose.waitForIdle()
        assertEquals(true, prefs.getBoolean("github_star_thank_you_shown", false))
        assertFalse(app.caldaLinChecker.showThankYou.value)
    }

    @Test
    fun anInterruptedRunHidesThePromptUntilDismissed() {
        activity.firstPromptVisible.value = true
        app.interruptedRuns.current.value = InterruptedRunNotice(setOf("ses_1", "ses_2"), ExitReason.LOW_MEMORY)
        compose.onNodeWithText("The system ran low on memory and closed AndCode.").assertIsDisplayed()
        // The count in this text matches the two session ids in the notice's set.
        compose.onNodeWithText("The runs of 2 chats were cut off. Open them to continue.").assertIsDisplayed()
        compose.onNodeWithText("Enjoying AndCode?").assertDoesNotExist()
        // Dismissing the notice brings back the prompt that was made visible at the start of the
        // test.
        compose.onNodeWithText("OK").performClick()
        compose.onNodeWithText("Enjoying AndCode?").assertIsDisplayed()
    }
}
