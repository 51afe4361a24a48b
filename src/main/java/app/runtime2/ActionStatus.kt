package app.runtime2

/** How a project action's process ended ([ProjectActionRunner]); a finished run shows it. */
sealed interface ActionStatus {
    /** The process could not be started. */
    data class StartFailed(val reason: String?) : ActionStatus

    /** The launcher had no process to give (no runtime to run in). */
    data object Unavailable : ActionStatus

    data class ExitedState(val code: Int) : ActionStatus

    /** The run timed out and its process was terminated. */
    data object NoExitCode : ActionStatus
}

/** A project action run's outcome as the actions screen names it. */
typealias RunOutcome = ActionStatus

/** A project action run: how it ended and its output, cut at the launcher's limit ([truncated]). */
data class ActionResult(
    val status: ActionStatus,
    val output: String,
    val truncated: Boolean,
)
