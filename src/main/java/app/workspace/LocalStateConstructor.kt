/*
 * Builds a LocalState from its four parts in order, so the object can be called like a function.
 */
package app.workspace

import app.runtime2.ClaudeCodeUiState

object LocalStateConstructor {
    operator fun invoke(
        tick: Int,
        claude: ClaudeCodeUiState,
        folders: WorkspaceFolderActions,
        picker: FolderPickerState,
    ): LocalState = LocalState(tick, claude, folders, picker)
}
