package app.dispatch2

/**
 * Label, command, output and status of a project action run.
 */
internal data class ProjectActionRunState(
    val label: String,
    val command: String,
    val output: String,
    val truncated: Boolean,
    val status: RunStatus,
)
