/*
 * An UpdateState holding the attempted version, the restored version and the reason.
 */
package app.runtime2

data class RollbackFailedRestored(
    val attemptedVersion: String,
    val restoredVersion: String,
    val reason: String,
) : UpdateState
