/*
 * Holds one immutable snapshot of a terminal screen: text lines, cursor position, run status, exit
 * or failure details, pending input and detected servers.
 */
package app.workspace

import app.server.ServerInfo

data class TerminalUiState(
    val lines: List<String>,
    val cursorRow: Int,
    val cursorColumn: Int,
    val status: TerminalStatus,
    val exitCode: Int?,
    val failure: TerminalFailure?,
    val failureDetail: String?,
    val currentInput: String,
    val servers: List<ServerInfo>,
)
