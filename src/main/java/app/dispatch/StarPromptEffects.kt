/*
 * The main screen's two star-prompt effects, as the blocks of its LaunchedEffects: the thank-you
 * snackbar (starPromptCoroutine) and the record that the second prompt was shown, so that
 * ActionHandler does not raise it again.
 */
package app.dispatch

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State
import app.util.HashUtils
import com.dalvaro.andcode.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

@Suppress("FunctionName", "UNUSED_PARAMETER")
internal fun SnackbarEffect(
    snackbarHostState: SnackbarHostState,
    message: String,
    activity: MainActivity,
    thankYouPending: State<Boolean>,
    completion: Continuation<*>?,
): suspend CoroutineScope.() -> Unit = { starPromptCoroutine(snackbarHostState, message, activity, thankYouPending) }

@Suppress("FunctionName", "UNUSED_PARAMETER")
internal fun SecondPromptEffect(
    activity: MainActivity,
    secondPromptVisible: State<Boolean>,
    completion: Continuation<*>?,
): suspend CoroutineScope.() -> Unit = {
    if (secondPromptVisible.value) {
        val prefs = MainActivity.appOf(activity).prompts().starPreferences.prefs
        HashUtils.putBoolean(prefs, "github_star_second_prompt_shown", true)
    }
}
