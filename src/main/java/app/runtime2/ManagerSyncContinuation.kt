/*
 * Passes the target set and force flag straight to manager.installRuntime.
 */
package app.runtime2

import com.dalvaro.andcode.runtime.local.LocalRuntimeService

private suspend fun LocalRuntimeService.syncManager(targets: Set<String>, force: Boolean) {
    manager.installRuntime(targets, force)
}
