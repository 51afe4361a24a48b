package app.workspace

/** The workspaces screen's name for the graph's StateAction that it gets (kind 15: opens the workspace selection). */
typealias WorkspaceScreenAction = StateAction
