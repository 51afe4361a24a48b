/*
 * Loads the stored local runtime and fails if none is installed. With execute set it runs that
 * runtime; otherwise it seeds the manager's state from the stored version and port. runCatching
 * turns any exception into a failed Result.
 */
package app.runtime2

import app.runtime.LocalRuntimeState
import com.dalvaro.andcode.MainActivity

internal suspend fun MainActivity.syncLocalRuntime(
    execute: Boolean,
    localRuntimeManager: LocalRuntimeManager,
): Result<Unit> = runCatching {
    val stored = checkNotNull(localRuntime()) { "Local runtime is not installed" }
    val metadata = stored.metadata
    if (execute) {
        localRuntimeManager.runOnRuntime(stored)
    } else {
        // compareAndSet from null sets the state only when none is held yet, so an existing state
        // is kept.
        localRuntimeManager.localRuntimeState.compareAndSet(
            null,
            LocalRuntimeState(version = metadata.version, port = metadata.port),
        )
    }
}
