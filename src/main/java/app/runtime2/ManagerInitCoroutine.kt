/*
 * Uninstalls the local runtime through the service's manager when run is awaited.
 */
package app.runtime2

import com.dalvaro.andcode.runtime.local.LocalRuntimeService

class ManagerInitCoroutine(
    private val service: LocalRuntimeService
) {
    suspend fun run() {
        service.manager.uninstallRuntime()
    }
}
