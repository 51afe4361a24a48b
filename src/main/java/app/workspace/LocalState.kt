/*
 * Groups a tick counter with runtime, folder-action and picker state into one value.
 */
package app.workspace

import app.runtime2.ClaudeCodeUiState

data class LocalState(
    val tick: Int,
    val claude: ClaudeCodeUiState,
    val folders: WorkspaceFolderActions,
    val picker: FolderPickerState,
)
