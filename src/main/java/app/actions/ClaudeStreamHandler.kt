/*
 * The local server's startup hook (AppDefinitions case 23 hands it to ProcessMonitor): once
 * `opencode serve` answers on its port, the workspace's startup commands run in the installed
 * runtime, under the read side of the lock the runtime's command runners share.
 */
package app.actions

import app.prefs.PreferenceStore
import app.runtime2.AdbConnector
import app.runtime2.ReadWriteLockGuard
import app.runtime2.StartupCommandRunner
import org.koin.core.scope.Scope

class ClaudeStreamHandler(
    scope: Scope,
    private val installer: AdbConnector,
    private val commandLock: ReadWriteLockGuard,
    preferenceStore: PreferenceStore,
    private val startupCommands: StartupCommandRunner,
) : () -> Any? {
    override fun invoke(): Any? {
        // Nothing is installed, so there is no shell to run the commands in.
        val installed = installer.installedRuntime() ?: return Unit
        commandLock.readLocked { startupCommands.runStartupCommands(installed) }
        return Unit
    }
}
