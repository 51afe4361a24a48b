/*
 * Routes a three-argument reply to the request coordinator: kind 0 answers a permission request,
 * kind 1 answers a question, and any other kind rejects a question. It always returns Unit.
 */
package app.dispatch

import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.core.api.PermissionRequest
import com.dalvaro.andcode.core.api.QuestionRequest

/**
 * Forwards pending permissions, finished sessions and pending questions to the application's
 * notifications; [kind] selects the action.
 */
internal class ActionHandler(
    private val application: AndCodeApplication,
    private val kind: Int,
) : (Any?, Any?, Any?) -> Any? {
    override fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?,
    ): Any? {
        val result = Unit
        when (kind) {
            0 -> application.notificationCanceller().handlePermissionRequest(p1 as PermissionRequest, p2 as String?, p3 as String)
            // After a finished session, the star prompt is raised again only if it was deferred, the
            // second prompt has not been shown, and the stored answer is not true. With deferred
            // true, second-shown false and answer null, the prompt shows.
            1 -> {
                application.notificationCanceller().handleSession(p1 as String, p2 as String?, p3 as String)
                // Show the deferred GitHub star prompt once more, unless already answered.
                val starPrompt = application.caldaLinChecker
                val starPreferences = starPrompt.starPreferences
                val deferred = starPreferences.sharedPrefs.getBoolean("github_star_prompt_deferred", false)
                val secondPromptShown = starPreferences.sharedPrefs.getBoolean("github_star_second_prompt_shown", false)
                val answer = starPreferences.starPromptAnswer()
                if (deferred && !secondPromptShown && answer != true) {
                    starPrompt.showStarPrompt.value = true
                }
            }
            else -> application.notificationCanceller().handleQuestionRequest(p1 as QuestionRequest, p2 as String?, p3 as String)
        }
        return result
    }
}
