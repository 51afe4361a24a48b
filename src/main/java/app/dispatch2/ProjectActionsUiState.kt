/*
 * Snapshot of the actions screen: loaded actions, project-file status, pending prompt, run and
 * terminal request.
 */
package app.dispatch2

data class ProjectActionsUiState(
    val directory: String?,
    val actions: List<ProjectAction>,
    val projectFileMalformed: Boolean,
    val projectFileHash: String?,
    val prompt: Action?,
    val run: ProjectActionRunState?,
    val terminalRequest: ProjectActionTerminalRequest?
)
