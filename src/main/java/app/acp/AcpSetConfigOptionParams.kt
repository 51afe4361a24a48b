/*
 * Holds the session id, config option id and new value for a config change.
 */
package app.acp

import kotlinx.serialization.Serializable

@Serializable(with = AcpSetConfigOptionParamsSerializer::class)
public data class AcpSetConfigOptionParams(
  val sessionId: String,
  val configId: String,
  val `value`: String,
)
