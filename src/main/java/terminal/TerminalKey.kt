/*
 * A key of the terminal's key bar and the byte sequence it sends. Keys that act on typed text
 * (tab completion, cursor movement, escape) send any pending input first; Ctrl-C and Ctrl-D do not.
 */
package terminal

enum class KeyInput(val sequence: String, val flushesInput: Boolean) {
    ESCAPE("\u001b", true),
    TAB("\t", true),
    CTRL_C("\u0003", false),
    CTRL_D("\u0004", false),
    UP("\u001b[A", true),
    DOWN("\u001b[B", true),
    RIGHT("\u001b[C", true),
    LEFT("\u001b[D", true),
}

/** The key bar's name for [KeyInput] (the archive's constant callbacks send KeyInput). */
typealias TerminalKey = KeyInput
