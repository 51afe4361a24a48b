/*
 * The sessions screen's view model (AppDefinitions case 28, a factory the Koin module binds as
 * FeatureViewModel): the merged session list of the session manager and the runs the session
 * monitor watches.
 */
package app.session

import androidx.lifecycle.ViewModel

class SessionsViewModel(
    val sessionManager: SessionManager,
    val monitor: SessionMonitor,
) : ViewModel()
