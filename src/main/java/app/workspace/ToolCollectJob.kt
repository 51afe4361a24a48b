/*
 * Copies each UpdateState into the view model through StateUpdater2 kind 1; a StateFlow never
 * completes, so run returns only when its coroutine is cancelled.
 */
package app.workspace

import app.runtime2.UpdateState
import kotlinx.coroutines.flow.StateFlow

internal class ToolCollectJob(
    private val updates: StateFlow<UpdateState>,
    private val viewModel: WorkspaceViewModel,
) {
    suspend fun run() {
        updates.collect(
            StateUpdater2(
                viewModel = viewModel,
                kind = 1,
            ),
        )
    }
}
