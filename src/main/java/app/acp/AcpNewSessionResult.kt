/*
 * Result of session creation, carrying only the required session identifier string.
 */
package app.acp

import kotlinx.serialization.Serializable

@Serializable
data class AcpNewSessionResult(
    val sessionId: String,
)
