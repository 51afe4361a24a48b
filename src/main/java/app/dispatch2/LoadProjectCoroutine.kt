/*
 * Reloads a directory's actions, discarding the project file that loadActions returns.
 */
package app.dispatch2

internal suspend fun ProjectActionsViewModel.reloadActions(directoryPath: String) {
    this.loadActions(directoryPath)
}

/** Loads the actions of project directory [directoryPath] into [viewModel] (TaskDispatcher kind 16). */
internal suspend fun LoadProjectCoroutine(viewModel: ProjectActionsViewModel, directoryPath: String) = viewModel.reloadActions(directoryPath)
