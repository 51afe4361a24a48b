/*
 * Keeps the service's notification handling in step with its manager's public state, suspending
 * while that flow emits.
 */
package app.runtime2

import com.dalvaro.andcode.runtime.local.LocalRuntimeService
import kotlinx.coroutines.flow.collectLatest

/**
 * Collects the manager's public state into [NotificationAction]; a newer state cancels the
 * handling of the previous one.
 */
suspend fun localRuntimeInitCoroutine(that: LocalRuntimeService) {
    @Suppress("UNCHECKED_CAST")
    that.manager.publicState.collectLatest(NotificationAction(that, null) as suspend (app.runtime.RuntimeStatus) -> Unit)
}
