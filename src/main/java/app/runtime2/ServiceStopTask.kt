/*
 * Posted to the main thread once a stop of the local runtime has finished (RuntimeShutdownTask
 * kind 0): removes the service's notification and stops the service, unless a newer start command
 * than [startId] has come in since.
 */
package app.runtime2

import android.app.Service
import com.dalvaro.andcode.runtime.local.LocalRuntimeService

class ServiceStopTask(private val service: LocalRuntimeService, private val startId: Long) : Runnable {
    override fun run() {
        if (service.stopSelfResult(startId.toInt())) {
            service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
        }
    }
}
