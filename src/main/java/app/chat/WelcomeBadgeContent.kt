/*
 * The content of the chat welcome screen's badge (ComposeUtils.WelcomeSuggestions), a lowered
 * composable lambda: the sparkle icon, described by the chat's agent.
 */
package app.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.agent.Agent
import app.chat.ui.ComposeUtils
import app.compose.composeCall

class WelcomeBadgeContent(private val agent: Agent, private val kind: Int) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        composeCall(composer, 0) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Icon(ComposeUtils.validAutoAwesomeIcon(), contentDescription = agent.id)
            }
        }
    }
}
