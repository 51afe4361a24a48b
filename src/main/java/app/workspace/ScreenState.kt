/*
 * Whether a screen is in front (active), and what it asks of its host when it is not: to be left
 * (TaskDispatcher kind 2 sets LEAVE_SCREEN on an inactive screen).
 */
package app.workspace

import app.project.ProjectItem
import app.runtime.RuntimeStatus
import app.runtime2.ClaudeCodeUiState
import com.dalvaro.andcode.data.connection.ConnectionProfile

class ScreenState(val active: Boolean)

enum class AntigravityAsset { LEAVE_SCREEN }

/**
 * The connection screen's rows as SessionStateContinuation's connection case lists them: the
 * sessions, the profiles and the connected ones, the selected session, the projects, the runtime's
 * status, refresh flag and status text, the local assistant and the folder picker and actions.
 * Nothing builds that case; the built screen shows ConnectionViewModel's ConnectionScreenState.
 */
data class ConnectionRows(
    val sessions: List<ComposerEvent>,
    val profiles: List<ConnectionProfile>,
    val connectedProfiles: List<ConnectionProfile>,
    val selectedSessionId: String?,
    val projects: List<ProjectItem>,
    val runtimeStatus: RuntimeStatus,
    val refreshing: Boolean,
    val statusText: String?,
    val assistant: ClaudeCodeUiState,
    val folderPicker: FolderPickerState,
    val folder: WorkspaceFolderActions,
)

/** The connection rows under the name SessionStateContinuation builds them by. */
fun ScreenState(
    sessions: List<ComposerEvent>,
    profiles: List<ConnectionProfile>,
    connectedProfiles: List<ConnectionProfile>,
    selectedSessionId: String?,
    projects: List<ProjectItem>,
    runtimeStatus: RuntimeStatus,
    refreshing: Boolean,
    statusText: String?,
    assistant: ClaudeCodeUiState,
    folderPicker: FolderPickerState,
    folder: WorkspaceFolderActions,
) = ConnectionRows(sessions, profiles, connectedProfiles, selectedSessionId, projects, runtimeStatus, refreshing, statusText, assistant, folderPicker, folder)
