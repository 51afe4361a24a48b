/*
 * Launches MainActivity with onboarding done and then puts one session into the session manager's
 * entries state. It checks that the session's title is hidden until the chat's ☰ button opens the
 * drawer. The entries are set after launch, so the title can only appear through the drawer
 * following that state.
 */
package app.chat2

import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.agent.Agent
import app.session.RuntimeSessionRef
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.ONBOARDING_COMPLETED
import com.dalvaro.andcode.core.api.OpenCodeSession
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The chat scaffold (ChatScreenContent) around MainActivity's NavHost: the chat's drawer button opens the session drawer. */
@RunWith(RobolectricTestRunner::class)
class ChatScaffoldTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun theChatOpensTheDrawerWithTheSessions() {
        val app = ApplicationProvider.getApplicationContext<Context>() as AndCodeApplication
        // apply() updates the in-memory preferences at once, so the launch below already sees the
        // flag.
        app.preferenceStore().prefs.edit().putBoolean(ONBOARDING_COMPLETED, true).apply()
        ActivityScenario.launch(MainActivity::class.java).use {
            val session = OpenCodeSession("s1", directory = "/work/app", title = "Fix the build")
            // The RuntimeSessionRef wraps the server session, and its title is the text the drawer
            // is expected to list.
            app.sessionManager.sessionEntriesState.value = listOf(RuntimeSessionRef("opencode-local", Agent.OPEN_CODE, session))
            // Lets recomposition pick up the new entries before the first assertion.
            compose.waitForIdle()
            // While the drawer is closed, the title is not displayed.
            compose.onNodeWithText("Fix the build").assertIsNotDisplayed()
            compose.onNodeWithText("☰").performClick()
            compose.waitForIdle()
            // The title is scrolled into view in case the drawer's list places it off screen.
            compose.onNodeWithText("Fix the build").performScrollTo().assertIsDisplayed()
        }
    }
}
