/*
 * Why a terminal could not start: no local runtime is installed, or launching the shell failed.
 */
package app.workspace

enum class TerminalFailure { RUNTIME_NOT_INSTALLED, START_FAILED }
