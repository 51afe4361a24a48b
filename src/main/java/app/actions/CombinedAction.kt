package app.actions

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.navigation.NavHostController
import app.chat.ChatUiState
import app.workspace.ConnectionScreenState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The chat route's actions over several values: 10 opens the chat agent's settings (Claude Code's
 * when it is installed) and drops the composer's draft, 11 hides the keyboard and opens the drawer.
 */
class CombinedAction(val first: Any, val second: Any, val third: Any, val fourth: Any, val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        when (kind) {
            10 -> {
                val navController = first as NavHostController
                val connection = (third as MutableState<*>).value as ConnectionScreenState
                (fourth as MutableState<Any?>).value = null
                val chat = (second as MutableState<*>).value as ChatUiState
                navController.navigate(if (connection.claude.installed && chat.sessionId != null) "settings-agent-claude" else "settings-agents")
            }
            11 -> {
                (second as SoftwareKeyboardController).hide()
                (third as CoroutineScope).launch { (fourth as DrawerState).open() }
            }
            else -> error("kind $kind")
        }
        return Unit
    }
}
