/*
 * Initialize request parameters; only clientInfo has no default and must be supplied.
 */
package app.acp

import kotlinx.serialization.Serializable

@Serializable
data class AcpInitializeParams(
    val protocolVersion: Int = 1,
    val clientCapabilities: AcpClientCapabilities = AcpClientCapabilities(),
    val clientInfo: AcpClientInfo,
)
