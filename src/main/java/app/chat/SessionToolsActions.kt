/*
 * Bundles the session tool callbacks, each defaulting to a no-op so callers supply only the ones
 * they handle.
 */
package app.chat

import app.dispatch2.ProjectAction

internal data class SessionToolsActions(
    val onOpenPreview: (Int) -> Unit = {},
    val onOpenFiles: () -> Unit = {},
    val onOpenBrowser: () -> Unit = {},
    val onOpenTerminal: () -> Unit = {},
    val onRefreshPreviewAvailability: () -> Unit = {},
    val onRefreshProjectActions: () -> Unit = {},
    val onRunProjectAction: (ProjectAction) -> Unit = {},
)
