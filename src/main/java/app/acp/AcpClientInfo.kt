/*
 * Serializable client identity; name has a default, version must be given.
 */
package app.acp

import kotlinx.serialization.Serializable

@Serializable
data class AcpClientInfo(
    val name: String = "and-code",
    val version: String,
)
