package app.workspace

import app.terminal.TerminalSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * A terminal resize while the shell runs (FunctionAdapter's last kind): waits for the size to
 * settle, then makes the pending size the current one and applies it to the emulator and shell.
 */
class ResizeTask(private val terminal: TerminalSession) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(100)
        synchronized(terminal.sizeLock) {
            terminal.columns = terminal.pendingColumns
            terminal.rows = terminal.pendingRows
            terminal.size = TerminalSize(terminal.columns, terminal.rows)
        }
        terminal.applySize()
    }
}
