/*
 * The Antigravity workspace: its root folder (dataDir), the installed runtime and the GitHub token
 * that agy processes started there get.
 */
package app.runtime2

import java.io.File

class WorkspaceManager(
    val root: File,
    val runtimeProvider: () -> InstalledRuntime?,
    val tokenProvider: () -> String,
)
