/*
 * Serializable record of one runtime update's versions, candidate file names and rollback flag.
 */
package app.runtime2

import kotlinx.serialization.Serializable

@Serializable
internal data class LocalRuntimeUpdateJournal(
    val oldVersion: String,
    val newVersion: String,
    val candidateFileName: String,
    val candidateMetadataFileName: String,
    val hadRollback: Boolean,
)
