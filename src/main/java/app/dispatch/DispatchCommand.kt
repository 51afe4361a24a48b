package app.dispatch

import app.runtime2.ActionResult

/**
 * Runs a project action's rendered command line in a directory (what ProjectActionsViewModel runs
 * its actions with); [onStarted] gets the run's id once the command has started.
 */
fun interface DispatchCoroutine {
    suspend operator fun invoke(command: String, directory: String, onStarted: (Any?) -> Any?): ActionResult
}
