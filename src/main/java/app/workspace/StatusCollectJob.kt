/*
 * Feeds each runtime status into the view model through StateUpdater2 kind 0, suspending for as
 * long as collection lasts.
 */
package app.workspace

internal class StatusCollectJob(
    private val viewModel: WorkspaceViewModel,
) {
    suspend fun run() {
        viewModel.runtimeState.collect(
            StateUpdater2(
                viewModel = viewModel,
                kind = 0,
            ),
        )
    }
}
