/*
 * Stops a local runtime by giving DocumentScreen.withStopCallbacks the idle-stop flag setter, the
 * manager's stop, and two shutdown tasks.
 */
package app.runtime2

import app.inbox.DocumentScreen
import com.dalvaro.andcode.runtime.local.LocalRuntimeService

private suspend fun stopLocalRuntime(
    service: LocalRuntimeService,
    timeoutMs: Long,
) {
    DocumentScreen.withStopCallbacks(
        service.app::setIdleStopInProgress,
        service.manager::stop,
        RuntimeShutdownTask(service, timeoutMs, 0),
        RuntimeShutdownTask(service, timeoutMs, 1),
    )
}
