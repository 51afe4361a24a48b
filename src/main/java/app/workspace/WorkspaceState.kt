/*
 * What the chat knows of the workspace: its projects, as the backend lists them (QueueSyncAction
 * opens the first one when nothing is selected).
 */
package app.workspace

import app.project.ProjectItem

data class WorkspaceState(
    val projects: List<ProjectItem> = emptyList(),
    // the workspace as DispatchFunction 18 saves it: its project and folder, branch, objective, and whether it is on
    val projectPath: String = "",
    val workspacePath: String = "",
    val branch: String = "",
    val objective: String = "",
    val enabled: Boolean = false,
)
