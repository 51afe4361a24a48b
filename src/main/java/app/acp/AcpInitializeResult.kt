/*
 * Serializable initialize reply: protocolVersion defaults to 1, and the other fields are null when
 * absent.
 */
package app.acp

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class AcpInitializeResult(
    val protocolVersion: Int = 1,
    val agentInfo: AcpAgentInfo? = null,
    val agentCapabilities: JsonObject? = null,
)
