/*
 * The outcome of the last runtime update operation: skipped, updated, rolled back automatically
 * or by hand, a failed rollback, or a failed operation. Sealed, so a `when` over it names each
 * outcome.
 */
package app.runtime2

sealed interface UpdateState

/** The last update's outcome as CodexUiState.lastUpdate holds it. */
typealias UpdateInfo = UpdateState
