package app.connection

/** The connection screen's state (profiles, Claude Code state) as the chat route reads it. */
typealias ConnectionUiState = app.workspace.ConnectionScreenState
