/*
 * Gates running an action. A project action must still match the displayed file and a stored trust
 * entry with the same hash, otherwise a trust prompt is shown. A confirm action then gets a
 * confirm prompt; the rest run directly.
 */
package app.dispatch2

import kotlinx.coroutines.flow.update

internal suspend fun ProjectActionsViewModel.checkTrustAndRun(
    action: ProjectAction,
    directoryPath: String
) {
    if (action.source == ActionSource.PROJECT) {
        // Captured before loadActions overwrites the hash in state.
        val trustedHash = uiState.value.projectFileHash
        // Re-read the project file and give up if it changed since its actions were shown.
        val projectFile = this.loadActions(directoryPath)
        // contains uses data-class equality, so any changed field of the action aborts.
        if (projectFile == null || projectFile.hash.value != trustedHash || !uiState.value.actions.contains(action)) return

        val fileHash = projectFile.hash.value
        // Trusted entries are stored as "<projectPath>:<hash>".
        val trustedHashVal = synchronized(trustStore) {
            val trusted = trustStore.prefs.getStringSet("trusted_project_actions", emptySet()) ?: emptySet()
            // Splitting at the last colon turns "/p:abc" into path "/p" and hash "abc"; a string
            // without a colon is compared whole.
            val entry = trusted.firstOrNull { it.substringBeforeLast(':', it) == directoryPath }
            entry?.substringAfterLast(':', entry)
        }

        // A null file hash always leads to the trust prompt.
        if (fileHash == null || fileHash != trustedHashVal) {
            val projectActions = uiState.value.actions.filter { it.source == ActionSource.PROJECT }
            uiStateFlow.update {
                it.copy(
                    prompt = Trust(action, directoryPath, fileHash, projectActions.map { it.command })
                )
            }
            return
        }
    }
    // Global actions skip the trust check and arrive here directly.
    if (action.confirm) {
        val rendered = ShellQuoter.renderCommand(action.command, directoryPath)
        uiStateFlow.update {
            it.copy(prompt = Confirm(action, rendered))
        }
    } else {
        this.runAction(action, directoryPath)
    }
}
