/*
 * Resizes a terminal buffer in place: it validates the new size, records it on the session, trims
 * spare bottom lines when shrinking, and clamps the cursor and scroll state (a scroll region that
 * reached the last row reaches the new last row).
 */
package app.workspace

import app.terminal.TerminalBuffer

class TerminalResizeAction(
    private val terminal: TerminalSession,
    private val columns: Int,
    private val rows: Int
) : (TerminalBuffer) -> Unit {
    override fun invoke(buffer: TerminalBuffer) {
        require(columns > 0) { "columns must be positive" }
        require(rows > 0) { "rows must be positive" }
        terminal.columns = columns
        terminal.rows = rows
        // The same size is a no-op, with no revision bump.
        if (columns == buffer.columns && rows == buffer.rows) return
        // A cursor parked at the right edge waiting to wrap gets room when the terminal widens, so
        // it steps into the new column.
        if (buffer.wrapPending && columns > buffer.columns) {
            buffer.cursorX++
            buffer.wrapPending = false
        }
        if (rows < buffer.rows) {
            // Trim surplus lines from the bottom, never past the cursor row.
            var remaining = buffer.rows - rows
            while (remaining > 0) {
                // Stops at the cursor row or at a wrapped last line. Example: 24 lines, cursor row
                // 21, shrinking from 24 to 20 rows removes two lines and leaves 22.
                if (buffer.lines.size <= rows || buffer.lines.size <= buffer.cursorY + 1 || buffer.lines.last().wrapped != 0) {
                    break
                }
                buffer.lines.removeLast()
                remaining--
            }
        }
        buffer.columns = columns
        if (buffer.scrollBottom == buffer.rows - 1) buffer.scrollBottom = rows - 1
        buffer.rows = rows
        buffer.cursorX = buffer.cursorX.coerceAtMost(columns - 1)
        buffer.scrollBottom = buffer.scrollBottom.coerceAtMost(rows - 1)
        buffer.scrollTop = 0
        buffer.screenStart = null
        // The revision bump tells readers that the buffer changed.
        buffer.revision++
    }
}
