package app.workspace

/** The Antigravity provider's file views: the same workspace and rootfs files as every provider's. */
typealias AntigravityWorkspaceFiles = WorkspaceFiles
