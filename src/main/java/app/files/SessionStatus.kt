package app.files

/** The drawer's session state under the name the drawer rows import. */
typealias SessionStatus = app.status.SessionState
