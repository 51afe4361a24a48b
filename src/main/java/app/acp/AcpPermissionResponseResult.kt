/*
 * Wraps a permission outcome as the serializable result of a permission response.
 */
package app.acp

import kotlinx.serialization.Serializable

@Serializable
data class AcpPermissionResponseResult(
    val outcome: AcpPermissionOutcome,
)
