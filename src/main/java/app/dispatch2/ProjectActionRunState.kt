package app.dispatch2

/**
 * Label, command, output and status of a project action run.
 */
data class ProjectActionRunState(
    val label: String,
    val command: String,
    val output: String,
    val truncated: Boolean,
    val status: RunStatus,
    val actionId: String? = null,
    val cancelling: Boolean = false,
    val error: String? = null,
)
