/*
 * An update state that records the failed version, the restored version, and the reason.
 */
package app.runtime2

data class AutomaticRollback(
	val failedVersion: String,
	val restoredVersion: String,
	val reason: String
) : UpdateState
