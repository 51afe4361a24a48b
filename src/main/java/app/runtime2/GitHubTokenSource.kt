/*
 * The GitHub token the user saved in the settings, read at each use (AppDefinitions case 2 hands
 * it to AntigravityManager, which puts it into the agent's environment). Empty when none is saved.
 */
package app.runtime2

import app.prefs.PreferenceStore
import org.koin.core.context.GlobalContext

object GitHubTokenSource : () -> String {
    override fun invoke(): String = GlobalContext.get().get<PreferenceStore>().githubToken().orEmpty()
}
