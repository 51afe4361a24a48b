/*
 * Restart lambda of a lowered composable: the composer runs it again with the call's arguments
 * when the composable's scope is invalidated. Kind 11 is ComposeUtils.WelcomeSuggestions.
 */
package app.codex

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import app.agent.Agent
import app.chat.ui.ComposeUtils

class CodexRef(
    private val first: Any?, private val second: Any?, private val third: Any?, private val changed: Int, private val kind: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, ignored: Int) {
        ComposeUtils.WelcomeSuggestions(first as Agent, second as Function1<*, *>, third as Modifier, composer, updateChangedFlags(changed or 1))
    }
}
