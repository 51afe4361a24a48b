/*
 * Refreshes the event stream with the current title overrides every 30 seconds until cancelled,
 * waiting once before the first refresh.
 */
package app.chat2

import app.chat.ChatViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class PeriodicRefresh(
    private val controller: ChatViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        while (true) {
            delay(30_000)
            controller.eventStream?.refresh(controller.titleOverrides.value)
        }
    }
}
