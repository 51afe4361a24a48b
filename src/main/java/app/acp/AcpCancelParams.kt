/*
 * Carries only the session id to cancel; AcpCancelParamsSerializer requires it when decoding.
 */
package app.acp

import kotlinx.serialization.Serializable

@Serializable(AcpCancelParamsSerializer::class)
public data class AcpCancelParams(
  val sessionId: String,
)
