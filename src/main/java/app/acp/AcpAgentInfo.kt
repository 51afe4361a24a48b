package app.acp

import kotlinx.serialization.Serializable

/**
 * Both fields default to empty strings, and the serializer uses the same strings when decoding and
 * when skipping output.
 */
@Serializable(AcpAgentInfoSerializer::class)
public data class AcpAgentInfo(
  val name: String = "",
  val version: String = "",
)
