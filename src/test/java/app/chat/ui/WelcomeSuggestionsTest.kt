/*
 * Launches MainActivity with onboarding marked complete, so the chat route opens on an empty chat.
 * It then checks that the welcome is shown and that tapping the first idea fills the composer with
 * that idea's prompt. The setup runs before the launch: it resets the startup initializer
 * singleton and writes the onboarding flag.
 */
package app.chat.ui

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.startup.AppInitializer
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.actions.ideaGroups
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.ONBOARDING_COMPLETED
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The chat route as MainActivity's NavHost opens it once onboarding is done: an empty chat welcomes with ComposeUtils.WelcomeSuggestions. */
@RunWith(RobolectricTestRunner::class)
class WelcomeSuggestionsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun onboardingDone() {
        // Clears AppInitializer's static instance by reflection. The next getInstance then builds
        // a new one for this test's application instead of returning one cached from an earlier
        // test.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()
        // commit() writes synchronously, so the flag is stored before the activity starts.
        app.preferenceStore().prefs.edit().putBoolean(ONBOARDING_COMPLETED, true).commit()
    }

    @Test
    fun anEmptyChatShowsTheWelcomeAndAPickedIdeaFillsTheComposer() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithTag("chat-welcome").assertIsDisplayed()
            // Uses the first idea of the first group. The test assumes this idea is among the
            // welcome's suggestions.
            val idea = ideaGroups.first().ideas.first()
            // Scrolls before clicking, since the suggestion may lie below the visible area.
            compose.onNodeWithText(idea.title).performScrollTo().performClick()
            // The composer's text must contain the idea's prompt, not its title.
            compose.onNodeWithTag("chat-input").assertTextContains(idea.prompt)
        }
    }
}
