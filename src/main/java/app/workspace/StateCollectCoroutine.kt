/*
 * Sends every value of terminal.events to a ControllerCollector for viewModel, suspending until
 * that flow completes or the coroutine is cancelled.
 */
package app.workspace

import kotlinx.coroutines.CoroutineScope
import app.runtime2.EventSource

class StateCollectCoroutine(
    private val terminal: EventSource,
    private val viewModel: ScreenController,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        terminal.events.collect(app.chat.ControllerCollector(viewModel, 1))
    }
}
