/*
 * Holds the details of a failed runtime step and, when run, passes them to the manager's rollback
 * with the server marked as not verified, returning that result.
 */
package app.runtime2

import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata

private class ReportFailureContinuation(
    private val manager: LocalRuntimeManager2,
    private val store: RuntimeConnectionStore,
    private val metadata: LocalRuntimeMetadata,
    private val message: String,
    private val cause: Throwable,
) {
    suspend fun run(): Result<Unit> = manager.finishRollback(store, metadata, message, cause, containerIsRunning = false).map { }
}
