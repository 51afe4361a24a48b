/*
 * Runs the handler for one pending key, reports success or failure, and always removes the key
 * from idsState afterwards.
 */
package app.chat2

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

internal class UpdateStateWithRetry(
    private val config: PendingRequests,
    private val mode: SessionAction,
    private val key: String,
) {
    suspend operator fun invoke() {
        try {
            try {
                // When handler returns true, the method returns early without calling onSuccess;
                // the finally block still clears the key.
                if (config.handler(mode)) return else config.onSuccess(key, mode)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                config.onFailure(key, mode, error)
            }
        } finally {
            config.idsState.update { it - key }
        }
    }
}
