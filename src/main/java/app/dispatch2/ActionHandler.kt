/*
 * A lowered card body that hands one click on, picked by [kind] (SectionsContent builds it): kind 29
 * is the first settings card's row, which opens the default assistant app's settings.
 */
package app.dispatch2

import androidx.compose.runtime.Composer
import androidx.compose.ui.res.stringResource
import app.chat.SettingsItem
import app.compose.composeCall
import com.dalvaro.andcode.R

class ActionHandler(val kind: Int, val action: Function0<Any?>) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        if (changed and 3 == 2 && composer.skipping) return composer.skipToGroupEnd()
        val title = composeCall(composer, 0) { stringResource(R.string.settings_screen_assistant) }
        SettingsItem(null, title, null, null, action, composer, 0, 12)
    }
}
