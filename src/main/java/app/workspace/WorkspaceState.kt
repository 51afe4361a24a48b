/*
 * What the chat knows of the workspace: its projects, as the backend lists them (QueueSyncAction
 * opens the first one when nothing is selected).
 */
package app.workspace

import app.project.ProjectItem

data class WorkspaceState(
    val projects: List<ProjectItem> = emptyList(),
)
