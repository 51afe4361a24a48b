package app.dispatch2

/** Asks the terminal to run [command] in [directory]. */
data class ProjectActionTerminalRequest(
    @JvmField val directory: String,
    @JvmField val command: String,
)
