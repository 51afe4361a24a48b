/*
 * Runs PeriodicRefresh only while the lifecycle is at least STARTED. It cancels the loop on
 * dropping below that and restarts it, with a fresh 30-second wait, on return.
 */
package app.chat2

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import app.chat.ChatViewModel
import kotlinx.coroutines.CoroutineScope

class StartPollingWhenResumed(
    private val owner: LifecycleOwner,
    private val controller: ChatViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.lifecycle.repeatOnLifecycle(
            Lifecycle.State.STARTED,
            PeriodicRefresh(controller),
        )
    }
}
