/*
 * Serializable pair of current and target version strings, visible only inside the module.
 */
package app.runtime2

import kotlinx.serialization.Serializable

@Serializable
internal data class LocalRuntimeRollbackJournal(
    val currentVersion: String,
    val targetVersion: String,
)
