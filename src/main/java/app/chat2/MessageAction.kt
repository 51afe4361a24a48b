package app.chat2

import androidx.compose.material3.DrawerState
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The menu button of the top-level screens that sit beside the drawer (kind 0: settings, kind 1: schedules): hides the
 * keyboard, then opens the drawer in [scope].
 */
class MessageAction(
    private val keyboard: SoftwareKeyboardController?,
    private val scope: CoroutineScope,
    private val drawer: DrawerState,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        keyboard?.hide()
        scope.launch { drawer.open() }
    }
}
