/*
 * The main screen's callbacks that act on the activity, one object per kind: kind 0 and 1 are the
 * first star prompt's "Star" and "Later", kind 2 the second prompt's "Star", and kind 3 closes the
 * assistant bar.
 */
package app.dispatch

import app.browser.openExternalUrl
import app.util.HashUtils
import com.dalvaro.andcode.MainActivity

internal class ActivityCallbacks(private val activity: MainActivity, private val kind: Int) : () -> Unit {
    override fun invoke() {
        val checker = MainActivity.appOf(activity).prompts()
        val prefs = checker.starPreferences.prefs
        when (kind) {
            0, 2 -> {
                HashUtils.putBoolean(prefs, "github_star_prompt_answer", true)
                if (kind == 0) activity.firstPromptVisible.value = false else checker.dismissSecondPrompt()
                // As StartupLambda kind 0: the next refresh that sees the star raises the thank-you.
                checker.pendingStarredStatusCheck.set(true)
                openExternalUrl(activity, "https://code.example/owner/project")
            }
            // "Later": ActionHandler shows the prompt once more after a finished session.
            1 -> {
                HashUtils.putBoolean(prefs, "github_star_prompt_deferred", true)
                activity.firstPromptVisible.value = false
            }
            else -> activity.assistantActive.value = false
        }
    }
}
