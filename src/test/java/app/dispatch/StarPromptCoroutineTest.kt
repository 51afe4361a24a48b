/*
 * Launches the launcher activity and runs starPromptCoroutine against a fresh SnackbarHostState,
 * then reads the application's star-prompt store. When the last argument holds true, the snackbar
 * shows the given message, and the thank-you flag is written and showThankYou cleared only after
 * the snackbar is dismissed. When it holds false, nothing is shown, and both values are left as
 * they were.
 */
package app.dispatch

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ActivityScenario
import com.dalvaro.andcode.MainActivity
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The star prompt's thank-you snackbar, run from the launcher activity and its application. */
@RunWith(RobolectricTestRunner::class)
class StarPromptCoroutineTest {
    @Test
    fun thankYouIsShownOnceThenRecordedAndCleared() {
        // use() closes the scenario after the block, so the activity is torn down even if an
        // assertion fails.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { activity ->
                val checker = MainActivity.getAndCodeApplication(activity).starPromptStore()
                checker.showThankYou.value = true
                val host = SnackbarHostState()
                // runBlocking runs on the same thread as onActivity, so the launched job and the
                // yield loop share one thread. Each yield hands control to the job until the
                // snackbar is up.
                runBlocking {
                    // The call is launched rather than awaited here, because showing a snackbar on
                    // the host suspends until it is dismissed or times out.
                    val job = launch { starPromptCoroutine(host, "Thanks for the star", activity, mutableStateOf(true)) }
                    while (host.currentSnackbarData == null) yield()
                    assertEquals("Thanks for the star", host.currentSnackbarData!!.visuals.message)
                    // Nothing is recorded while the snackbar is still up.
                    assertFalse(checker.starPreferences.prefs.getBoolean("github_star_thank_you_shown", false))
                    host.currentSnackbarData!!.dismiss()
                    // dismiss() resumes the suspended show. join() then waits until the coroutine
                    // has done its recording step after the dismissal.
                    job.join()
                }
                assertTrue(checker.starPreferences.prefs.getBoolean("github_star_thank_you_shown", false))
                assertFalse(checker.showThankYou.value)
            }
        }
    }

    @Test
    fun withoutTheFlagNothingIsShownOrStored() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { activity ->
                val checker = MainActivity.getAndCodeApplication(activity).starPromptStore()
                checker.showThankYou.value = true
                val host = SnackbarHostState()
                // The call is made directly because, with the flag false, it returns without ever
                // showing a snackbar.
                runBlocking { starPromptCoroutine(host, "Thanks", activity, mutableStateOf(false)) }
                assertNull(host.currentSnackbarData)
                assertFalse(checker.starPreferences.prefs.getBoolean("github_star_thank_you_shown", false))
                // showThankYou is still true, so the flag-off path does not clear it.
                assertTrue(checker.showThankYou.value)
            }
        }
    }
}
