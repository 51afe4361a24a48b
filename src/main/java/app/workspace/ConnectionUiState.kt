package app.workspace

/** The connection screen's state under the name the sign-in route reads it by. */
typealias ConnectionUiState = ConnectionScreenState
