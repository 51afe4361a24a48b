/*
 * Composition locals that the main screen provides to everything below it.
 */
package theme

import androidx.compose.runtime.staticCompositionLocalOf
import app.theme.ColorSchemeLocal
import app.chat.ui.AppSettingsState

object Locals {
    /** The current app settings (MainScreenContent provides AppSettingsStore.updates' value). */
    val LocalContentSetting = staticCompositionLocalOf { AppSettingsState() }
}

/** The theme's colours (success, warning, status …) that AppTheme provides. */
val LocalAppColors = ColorSchemeLocal
