/*
 * A change the terminal screen asks of the emulator: kind 4 clears the screen and scrollback
 * (the Clear button), kind 5 also resets the modes and scroll region (before a restart).
 */
package app.workspace

import app.terminal.TerminalBuffer

class TerminalAction(val kind: Int) : (TerminalBuffer) -> Unit {
    override fun invoke(buffer: TerminalBuffer) {
        if (kind == 4) buffer.clear() else buffer.reset()
    }
}
