/*
 * The settings snapshot under the name the guest-browser route reads it by; its preview option is
 * whether the agents may control the guest browser.
 */
package settings

import app.chat.ui.AppSettingsState

typealias AppSettings = AppSettingsState

val AppSettingsState.previewOption: Boolean get() = guestBrowserAgentControl
