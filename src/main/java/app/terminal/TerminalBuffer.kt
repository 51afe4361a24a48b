/*
 * The terminal emulator's screen: the shell's output goes in through publish, which keeps the
 * parser state between chunks, so an escape sequence split across two reads still applies.
 * lines holds the scrollback and the screen (the last rows lines); cursorY indexes lines,
 * cursorX is the column, and scrollTop/scrollBottom are screen rows. It understands the control
 * characters, the CSI cursor, erase, insert/delete and scroll-region sequences, DEC private modes
 * (bracketed paste 2004 is kept in bracketedPasteMode) and skips SGR, OSC and other sequences.
 * Callers hold the terminal session's emulatorLock.
 */
package app.terminal

class TerminalBuffer(var columns: Int, var rows: Int) {

    /** One line of text; wrapped is 1 when the text goes on in the next line (auto-wrap). */
    class Line(val text: StringBuilder = StringBuilder(), var wrapped: Int = 0)

    val lines = mutableListOf(Line())
    var cursorX = 0
    var cursorY = 0
    /** Set after a character lands in the last column; the next printable character wraps. */
    var wrapPending = false
    var scrollTop = 0
    var scrollBottom = rows - 1
    /** Index in lines of the screen's first row; null while the screen is the last rows lines. */
    var screenStart: Int? = null
    /** Bumped on every change, so readers can tell that the buffer changed. */
    var revision = 0L
    var bracketedPasteMode = false

    private var state = 0 // 0 text, 1 after ESC, 2 CSI, 3 OSC, 4 OSC after ESC, 5 ESC + intermediate
    private val params = StringBuilder()
    private var savedX = 0
    private var savedRow = 0

    private fun top(): Int = screenStart ?: maxOf(0, lines.size - rows)

    private fun row(): Int = cursorY - top()

    private fun line(index: Int): Line {
        while (lines.size <= index) lines.add(Line())
        return lines[index]
    }

    /** The lines as text, trailing blanks removed, for the screen state. */
    fun text(): List<String> = lines.map { it.text.trimEnd().toString() }

    fun publish(text: String) {
        for (c in text) {
            when (state) {
                0 -> put(c)
                1 -> escape(c)
                2 -> if (c in '@'..'~') { csi(c); state = 0 } else params.append(c)
                3 -> if (c == '\u0007') state = 0 else if (c == '\u001b') state = 4
                4 -> state = if (c == '\\') 0 else 3
                else -> state = 0
            }
        }
        revision++
    }

    private fun put(c: Char) {
        when (c) {
            '\u001b' -> state = 1
            '\r' -> { cursorX = 0; wrapPending = false }
            '\n', '\u000b', '\u000c' -> { lineFeed(); wrapPending = false }
            '\b' -> { cursorX = maxOf(0, cursorX - 1); wrapPending = false }
            '\t' -> cursorX = minOf(columns - 1, (cursorX / 8 + 1) * 8)
            else -> if (c >= ' ') print(c)
        }
    }

    private fun print(c: Char) {
        if (wrapPending) {
            line(cursorY).wrapped = 1
            lineFeed()
            cursorX = 0
            wrapPending = false
        }
        val text = line(cursorY).text
        while (text.length < cursorX) text.append(' ')
        if (cursorX < text.length) text.setCharAt(cursorX, c) else text.append(c)
        if (cursorX >= columns - 1) wrapPending = true else cursorX++
    }

    private fun lineFeed() {
        if (row() == scrollBottom) scrollUp(1) else if (row() < rows - 1) { cursorY++; line(cursorY) }
    }

    /** Scrolls the region up; a region starting at the top row keeps the line as scrollback. */
    private fun scrollUp(count: Int) {
        repeat(count) {
            val start = top()
            if (scrollTop == 0 && screenStart == null && scrollBottom == rows - 1 && cursorY == lines.size - 1) {
                lines.add(Line())
                cursorY++
                while (lines.size > MAX_LINES) { lines.removeAt(0); cursorY-- }
            } else {
                line(start + scrollBottom)
                lines.removeAt(start + scrollTop)
                lines.add(start + scrollBottom, Line())
            }
        }
    }

    private fun scrollDown(count: Int) {
        val start = top()
        repeat(count) {
            line(start + scrollBottom)
            lines.removeAt(start + scrollBottom)
            lines.add(start + scrollTop, Line())
        }
    }

    private fun escape(c: Char) {
        state = 0
        when (c) {
            '[' -> { params.setLength(0); state = 2 }
            ']' -> state = 3
            '7' -> { savedX = cursorX; savedRow = row() }
            '8' -> moveTo(savedRow, savedX)
            'D' -> lineFeed()
            'E' -> { lineFeed(); cursorX = 0 }
            'M' -> if (row() == scrollTop) scrollDown(1) else moveTo(row() - 1, cursorX)
            'c' -> reset()
            '(', ')', '*', '+', '#', '%' -> state = 5
        }
    }

    private fun moveTo(screenRow: Int, column: Int) {
        cursorY = top() + screenRow.coerceIn(0, rows - 1)
        line(cursorY)
        cursorX = column.coerceIn(0, columns - 1)
        wrapPending = false
    }

    private fun csi(final: Char) {
        val private = params.startsWith("?")
        val values = params.removePrefix("?").split(';').map { it.toIntOrNull() ?: 0 }
        val n = maxOf(1, values[0])
        fun arg(i: Int, default: Int) = values.getOrNull(i)?.takeIf { it > 0 } ?: default
        when (final) {
            'A' -> moveTo(row() - n, cursorX)
            'B', 'e' -> moveTo(row() + n, cursorX)
            'C', 'a' -> moveTo(row(), cursorX + n)
            'D' -> moveTo(row(), cursorX - n)
            'E' -> moveTo(row() + n, 0)
            'F' -> moveTo(row() - n, 0)
            'G', '`' -> moveTo(row(), n - 1)
            'd' -> moveTo(n - 1, cursorX)
            'H', 'f' -> moveTo(arg(0, 1) - 1, arg(1, 1) - 1)
            'J' -> eraseDisplay(values[0])
            'K' -> eraseLine(cursorY, values[0])
            'X' -> line(cursorY).text.let { t -> for (i in cursorX until minOf(t.length, cursorX + n)) t.setCharAt(i, ' ') }
            'P' -> line(cursorY).text.let { t -> if (cursorX < t.length) t.delete(cursorX, minOf(t.length, cursorX + n)) }
            '@' -> line(cursorY).text.let { t ->
                if (cursorX < t.length) { t.insert(cursorX, " ".repeat(n)); if (t.length > columns) t.setLength(columns) }
            }
            'L' -> if (row() in scrollTop..scrollBottom) withRegion(row()) { scrollDown(n) }
            'M' -> if (row() in scrollTop..scrollBottom) withRegion(row()) { scrollUp(n) }
            'S' -> scrollUp(n)
            'T' -> scrollDown(n)
            'r' -> {
                scrollTop = arg(0, 1) - 1
                scrollBottom = minOf(arg(1, rows), rows) - 1
                if (scrollTop >= scrollBottom) { scrollTop = 0; scrollBottom = rows - 1 }
                moveTo(0, 0)
            }
            's' -> { savedX = cursorX; savedRow = row() }
            'u' -> moveTo(savedRow, savedX)
            'h', 'l' -> if (private && 2004 in values) bracketedPasteMode = final == 'h'
        }
    }

    /** Runs block with the scroll region's top moved to the cursor row (insert/delete lines). */
    private fun withRegion(from: Int, block: () -> Unit) {
        val saved = scrollTop
        screenStart = top()
        scrollTop = from
        block()
        scrollTop = saved
        screenStart = null
        cursorX = 0
    }

    private fun eraseLine(index: Int, mode: Int) {
        val text = line(index).text
        when (mode) {
            0 -> if (cursorX < text.length) text.setLength(cursorX)
            1 -> for (i in 0..minOf(cursorX, text.length - 1)) text.setCharAt(i, ' ')
            else -> text.setLength(0)
        }
        line(index).wrapped = 0
    }

    private fun eraseDisplay(mode: Int) {
        val start = top()
        when (mode) {
            0 -> { eraseLine(cursorY, 0); for (i in cursorY + 1 until lines.size) eraseLine(i, 2) }
            1 -> { for (i in start until cursorY) eraseLine(i, 2); eraseLine(cursorY, 1) }
            3 -> { clear(); return }
            else -> for (i in start until lines.size) eraseLine(i, 2)
        }
    }

    /** Drops the scrollback and the screen's text; the cursor goes home. */
    fun clear() {
        lines.clear()
        lines.add(Line())
        cursorX = 0
        cursorY = 0
        wrapPending = false
        screenStart = null
        revision++
    }

    /** clear, plus the modes and scroll region the shell had set. */
    fun reset() {
        clear()
        state = 0
        scrollTop = 0
        scrollBottom = rows - 1
        bracketedPasteMode = false
    }

    companion object {
        /** Lines kept, scrollback included; older lines are dropped. */
        const val MAX_LINES = 5000
    }
}
