/*
 * Keeps the service's ready state in step with the manager and runtime. It watches both flows and
 * recomputes whenever either emits.
 */
package app.runtime2

import com.dalvaro.andcode.runtime.local.LocalRuntimeService
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import app.runtime.RuntimeReadyEvent
private class LocalRuntimeStarter2(
    private val service: LocalRuntimeService,
) {
    suspend fun start() {
        combine(service.manager.state, service.runtimeWork.info) { s, i -> s to i }
            .collectLatest { (s, i) ->
                val shouldRun = s is ManagerState.Ready &&
                    i.status is RuntimeReadyEvent &&
                    i.activePort != null
                // Under collectLatest, a newer pair cancels an unfinished call for the previous
                // one.
                service.applyReadyState(shouldRun, i.activePort)
            }
    }
}
