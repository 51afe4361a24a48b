/*
 * The app-wide settings and their store under the names the runtime screen's destination reads them by.
 */
package settings

import app.chat.ui.AppSettingsState
import app.chat.ui.AppSettingsStore

typealias Settings = AppSettingsState

typealias SettingsStore = AppSettingsStore
