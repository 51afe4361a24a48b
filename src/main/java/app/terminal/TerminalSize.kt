/*
 * The terminal's size in character cells, as last applied.
 */
package app.terminal

data class TerminalSize(val columns: Int, val rows: Int)
