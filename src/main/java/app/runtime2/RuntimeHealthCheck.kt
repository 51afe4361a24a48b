/*
 * After an optional delay, asks the runtime manager to fetch its version, but only if the calling
 * scope is still active and the service still reports running.
 */
package app.runtime2

import com.dalvaro.andcode.runtime.local.LocalRuntimeService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

private class RuntimeHealthCheck(
    private val delayMillis: Long,
    private val service: LocalRuntimeService,
) {
    suspend fun run(scope: CoroutineScope) {
        if (delayMillis > 0) delay(delayMillis)
        if (!scope.isActive || !service.running) return
        service.manager.fetchVersion()
    }
}
