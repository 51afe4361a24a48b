/*
 * The client capability set. Each field has a default that AcpClientCapabilitiesSerializer
 * supplies when decoding and omits when encoding.
 */
package app.acp

import kotlinx.serialization.Serializable

@Serializable(AcpClientCapabilitiesSerializer::class)
public data class AcpClientCapabilities(
  val fs: AcpFsCapabilities = AcpFsCapabilities(),
  val terminal: Boolean = true,
  val elicitation: AcpElicitationCapabilities = AcpElicitationCapabilities(),
)
