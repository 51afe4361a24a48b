/*
 * Passes the block to runtimeWork.execute under the label "runtime-op" and returns that call's
 * result.
 */
package app.runtime2

import com.dalvaro.andcode.runtime.local.LocalRuntimeService

internal suspend fun LocalRuntimeService.runRuntimeOperation(
    block: suspend () -> Unit,
) = runtimeWork.execute("runtime-op") {
    block()
}
