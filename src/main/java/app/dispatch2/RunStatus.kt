package app.dispatch2

/** The state of a project action run; a finished run is [Finished]. */
sealed interface RunStatus {
    data object Running : RunStatus

    data object Cancelled : RunStatus
}
