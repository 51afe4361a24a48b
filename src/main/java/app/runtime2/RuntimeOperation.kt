/*
 * Builds a coroutine block that, when run, executes the given operation as work labeled
 * "runtime-op" on the service's work queue.
 */
package app.runtime2

import com.dalvaro.andcode.runtime.local.LocalRuntimeService
import kotlinx.coroutines.CoroutineScope

/** Runs operation [operationId] as "runtime-op" work on the service's runtime work queue. */
fun runtimeOperation(service: LocalRuntimeService, operationId: Long): suspend CoroutineScope.() -> Unit = {
    service.runtimeWork.execute("runtime-op") {
        // Runs only when the queue invokes this work, not when the block is built.
        service.runOperation(operationId)
    }
}
