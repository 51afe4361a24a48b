/*
 * The refresh the controller waits on after an install, update or sign-out: it re-reads the CLI's
 * version and metadata and its sign-in state into the controller's UI state.
 */
package app.runtime2

import kotlinx.coroutines.CoroutineScope

class AwaitUpdateWork(private val controller: ChatController) {
    suspend operator fun invoke(scope: CoroutineScope) {
        AuthStatusUpdate(controller).run()
    }
}
