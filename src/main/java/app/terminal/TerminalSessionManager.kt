/*
 * Opens the app's interactive terminals. It knows the app's data directory (workspace/ and
 * proot-tmp/ under it), the installed runtime, and the size files of the terminals still open
 * (livePipes, guarded by itself); launcher starts the shell for a request and returns its
 * session (TaskDispatcher kind 11 starts it in proot and registers the size file).
 */
package app.terminal

import app.runtime2.InstalledRuntime
import app.runtime2.ProcessTerminalSession
import app.runtime2.TerminalOpenRequest
import java.io.File

class TerminalSessionManager(
    val baseDir: File,
    val runtimeProvider: () -> InstalledRuntime?,
    private val launcher: (TerminalSessionManager, TerminalOpenRequest) -> ProcessTerminalSession,
) {
    val livePipes: MutableSet<File> = HashSet()

    /** Throws ProviderException when no runtime is installed, or the launch's own error. */
    fun open(request: TerminalOpenRequest): ProcessTerminalSession = launcher(this, request)
}
