/*
 * Asks the runtime service's manager to fetch its version once per run.
 */
package app.runtime2

import com.dalvaro.andcode.runtime.local.LocalRuntimeService

private class RuntimeManagerPoll(
    private val service: LocalRuntimeService,
) {
    suspend fun run() {
        service.manager.fetchVersion()
    }
}
