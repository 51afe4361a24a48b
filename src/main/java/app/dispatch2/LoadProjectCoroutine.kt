/*
 * Reloads a directory's actions, discarding the project file that loadActions returns.
 */
package app.dispatch2

internal suspend fun ProjectActionsViewModel.reloadActions(directoryPath: String) {
    this.loadActions(directoryPath)
}
