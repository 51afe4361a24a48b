/*
 * Suspends the caller until the held session's awaitIdle call returns.
 */
package app.runtime2

import kotlinx.coroutines.CoroutineScope

internal class WaitForIdleAction(
    private val store: SessionHolder,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        store.session.awaitIdle()
    }
}
