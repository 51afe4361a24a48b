/*
 * The pending restart of the local runtime after its process exited (SessionCallback kind 5):
 * waits the backoff delay, then restarts the runtime that the service keeps alive. Cancelling the
 * job (a newer exit or the service's end) drops the restart.
 */
package app.runtime2

import com.dalvaro.andcode.runtime.local.LocalRuntimeService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlin.coroutines.Continuation

class RestartTask(
    private val delayMs: Long,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val service: LocalRuntimeService,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(delayMs)
        service.manager.restartRuntime()
    }
}
