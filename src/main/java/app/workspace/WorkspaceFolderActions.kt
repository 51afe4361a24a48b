/*
 * The connection screen's pending folder edits: the folders chosen for removal, those whose
 * removal failed, and the server paths removed from the working list. ConnectionViewModel keeps it
 * as WorkspaceDetailsState, the folder-removal job as WorkspaceFolderActions, the settings actions
 * as FolderState.
 */
package app.workspace

data class WorkspaceFolderActions(
    val selected: Set<String> = emptySet(),
    val failed: Set<String> = emptySet(),
    val removedServerPaths: List<String> = emptyList(),
) {
    /** The same sets under the names the settings actions read: folders being deleted, and failed ones. */
    val deleting: Set<String> get() = selected
    val deleteErrors: Set<String> get() = failed
}

typealias WorkspaceDetailsState = WorkspaceFolderActions

typealias FolderState = WorkspaceFolderActions
