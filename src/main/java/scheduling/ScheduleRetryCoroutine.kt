/*
 * Runs a session with retries through ScheduleExecutionService, then stops the service session if
 * the store still holds that session id.
 */
package scheduling

import com.dalvaro.andcode.feature.schedule.ScheduleExecutionService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.runWithRetries(
    service: ScheduleExecutionService,
    sessionId: String,
    retries: Int,
    cancelOnFail: Boolean
) {
    try {
        ScheduleExecutionService.runWithRetries(service, sessionId, retries, cancelOnFail)
    } finally {
        // Runs on success and on failure while the session is still registered.
        if (service.store.get(sessionId) != null) {
            // stopSession is always moved onto the main dispatcher, so this function can be called
            // from any dispatcher.
            withContext(NonCancellable + Dispatchers.Main) {
                ScheduleExecutionService.stopSession(service)
            }
        }
    }
}
