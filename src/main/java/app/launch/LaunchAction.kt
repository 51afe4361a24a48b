package app.launch

/**
 * The navigation graph's name for [app.dispatch.CaseDispatch] (kind 21: the settings page's folder-access switch; on
 * starts the folder picker, off clears the flag its state holds).
 */
typealias LaunchAction = app.dispatch.CaseDispatch
