/*
 * Prepares the manager's development tools first. Unless services are to be kept, it then removes
 * the foreground notification and stops the service if no start command came in after [startId].
 */
package app.runtime2

import android.app.Service
import com.dalvaro.andcode.runtime.local.LocalRuntimeService

class LocalRuntimeStopper2(
    private val service: LocalRuntimeService,
    private val keepRuntimeServices: Boolean,
    private val startId: Int,
) {
    suspend fun run() {
        val manager = service.manager
        manager.prepareDevelopmentTools()
        if (!keepRuntimeServices) {
            service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
            service.stopSelf(startId)
        }
    }
}
