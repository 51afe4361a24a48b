/*
 * Hands the owner to the controller's static availability refresh and returns when that suspend
 * call finishes.
 */
package app.runtime2

import kotlinx.coroutines.CoroutineScope

internal class BackgroundTask(
    private val owner: AntigravityController,
) {
    suspend fun run(scope: CoroutineScope) {
        // Failures are swallowed; the availability refresh is best effort.
        runCatching {
            AntigravityController.refreshAvailability(owner)
        }
    }
}
