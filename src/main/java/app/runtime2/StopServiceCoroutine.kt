/*
 * The service stops only after the manager's checkRunning suspension returns.
 */
package app.runtime2

import android.app.Service
import com.dalvaro.andcode.runtime.local.LocalRuntimeService

/** Waits for the manager call, then removes the foreground notification and stops the service. */
internal suspend fun stopService(service: LocalRuntimeService) {
	service.manager.checkRunning()
	// STOP_FOREGROUND_REMOVE drops the notification together with the foreground status.
	service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
	service.stopSelf()
}
