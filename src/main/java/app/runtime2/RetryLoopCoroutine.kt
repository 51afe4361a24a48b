/*
 * Calls the runner's checkAndRegister every intervalMs until the scope is cancelled, waiting one
 * full interval before the first call.
 */
package app.runtime2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.retryLoop(intervalMs: Long, runner: NsdRegistrar) {
	while (isActive) {
		delay(intervalMs)
		runner.checkAndRegister()
	}
}
