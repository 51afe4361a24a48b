/*
 * Shows a thank-you snackbar only while the star flag is set, then saves a preference marking it
 * shown and clears the store's starred state.
 */
package app.dispatch

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State
import app.util.HashUtils
import com.dalvaro.andcode.MainActivity

suspend fun starPromptCoroutine(
    snackbarHostState: SnackbarHostState,
    message: String,
    activity: MainActivity,
    starState: State<Boolean>
) {
    if (starState.value) {
        // showSnackbar suspends until the snackbar is dismissed, so the preference is written only
        // afterwards, and cancellation during display skips the write.
        snackbarHostState.showSnackbar(message)
        val checker = MainActivity.getAndCodeApplication(activity).starPromptStore()
        HashUtils.putBoolean(checker.starPreferences.prefs, "github_star_thank_you_shown", true)
        checker.showThankYou.value = false
    }
}
