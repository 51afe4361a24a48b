package app.dispatch2

/** Asks the terminal to run [command] in [directory]. */
data class ProjectActionTerminalRequest(
    val directory: String,
    val command: String,
)
