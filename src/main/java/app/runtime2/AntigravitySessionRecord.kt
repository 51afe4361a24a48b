/*
 * Persisted session record. createdAt is taken when the record is built or decoded without one,
 * updatedAt defaults to it, and permissionMode is stored as an enum name.
 */
package app.runtime2

import kotlinx.serialization.Serializable

@Serializable
data class AntigravitySessionRecord(
    val appSessionId: String,
    val conversationId: String? = null,
    val workspace: String,
    val lastStep: Long = 0L,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = createdAt,
    val model: String? = null,
    val variant: String? = null,
    val permissionMode: String = PermissionMode.DEFAULT.name,
    val title: String? = null,
    val archived: Boolean = false,
    val archivedAt: Long? = null,
    val completed: Boolean = false,
    val completedAt: Long? = null,
)
