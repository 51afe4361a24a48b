/*
 * The settings screens' navigation callbacks under the names the legal, agent-picker and
 * guest-browser routes build them by: SettingsNavigationAction (back, or a settings route by kind).
 */
package app.settings2

typealias SessionEvent = SettingsNavigationAction

typealias NavControllerAction = SettingsNavigationAction
