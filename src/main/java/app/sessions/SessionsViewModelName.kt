package app.sessions

/** The sessions view model under the name AppDefinitions imports. */
typealias SessionsViewModel = app.session.SessionsViewModel
