/*
 * The chat welcome screen's scrolling: ComposeUtils.WelcomeSuggestions remembers a scroll state
 * with rememberDecoration and scrolls its box vertically with decorate.
 */
package app.chat

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import app.compose.composeCall

object ChatModifiers {
    fun rememberDecoration(composer: Composer): ScrollState = composeCall(composer, 0) { rememberScrollState() }

    fun decorate(modifier: Modifier, state: ScrollState): Modifier = modifier.verticalScroll(state)
}
