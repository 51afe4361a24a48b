/*
 * Carries an optional start directory plus column and row sizes as one value.
 */
package app.runtime2

data class TerminalOpenRequest(
    val startDirectory: String?,
    val columns: Int,
    val rows: Int,
)
