/*
 * A published local runtime release: the OpenCode version and, per ABI, where its binary is and
 * its SHA-256 digest.
 */
package app.runtime2

import kotlinx.serialization.Serializable

@Serializable
data class LocalRuntimeRelease(
    val version: String,
    val assets: Map<String, LocalRuntimeArchitecture> = emptyMap(),
)
