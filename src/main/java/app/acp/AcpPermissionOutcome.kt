/*
 * Permission decision: an outcome string plus an optional option id that is null when omitted.
 */
package app.acp

import kotlinx.serialization.Serializable

@Serializable
data class AcpPermissionOutcome(
    val outcome: String,
    val optionId: String? = null,
)
