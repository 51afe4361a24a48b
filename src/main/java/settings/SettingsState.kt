/*
 * The app-wide settings snapshot under the name the main screen reads it by (AppSettingsStore.updates).
 */
package settings

import app.chat.ui.AppSettingsState

typealias SettingsState = AppSettingsState

/** What the main screen provides to its content through Locals.LocalContentSetting: the whole snapshot. */
val SettingsState.contentSetting: SettingsState get() = this
