/*
 * The connection and workspace screen's state, as ConnectionViewModel combines it: the saved
 * profiles and working folders, the chosen profile and its status, the sessions, the local shell,
 * the Claude Code UI state, the pending folder edits and the folder picker.
 */
package app.workspace

import app.connection.ConnectionStatus
import app.runtime2.ClaudeCodeUiState
import app.session.RuntimeSessionRef
import com.dalvaro.andcode.data.connection.ConnectionProfile

data class ConnectionScreenState(
    val profiles: List<ConnectionProfile>,
    val customPaths: List<String>,
    val serverPaths: List<String>,
    val selectedProfile: ConnectionProfile?,
    val sessions: List<RuntimeSessionRef>,
    val status: ConnectionStatus,
    val shellRunning: Boolean,
    val shellError: String?,
    val claude: ClaudeCodeUiState,
    val folders: WorkspaceDetailsState,
    val picker: FolderPickerState,
) {
    /** The Claude Code state and the saved profiles under the names the chat and sign-in routes read. */
    val claudeCode: ClaudeCodeUiState get() = claude
    val connections: List<ConnectionProfile> get() = profiles

    /** The working folder opened last (read by ActionDispatcher's open-workspace kind). */
    val workspace: String? get() = customPaths.lastOrNull()
}
