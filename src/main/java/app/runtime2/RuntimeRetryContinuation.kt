/*
 * Sends a retry continuation's error to finishRollback and marks the container as still running.
 */
package app.runtime2

import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata

private suspend fun LocalRuntimeManager.runRetryContinuation(
    session: RuntimeConnection,
    metadata: LocalRuntimeMetadata,
    runtimeId: String,
    error: Throwable,
): Result<LocalRuntimeContainer> {
    // finishRollback's Result is returned unchanged, with no extra handling here.
    return finishRollback(
        session = session,
        metadata = metadata,
        runtimeId = runtimeId,
        error = error,
        containerIsRunning = true,
    )
}
