package app.dispatch2

import app.runtime2.RunOutcome

/** The run has finished with [outcome]. */
internal data class Finished(
    val outcome: RunOutcome,
) : RunStatus
