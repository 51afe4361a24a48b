/*
 * The terminal's run status: no shell yet, running, exited, or failed to start.
 */
package app.workspace

enum class TerminalStatus { IDLE, RUNNING, EXITED, FAILED }
