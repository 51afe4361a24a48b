/*
 * Holds an npm package version and its optional dist block, which becomes null when JSON omits it.
 */
package app.runtime2

import kotlinx.serialization.Serializable

@Serializable
internal data class NpmPackageDto(
    val version: String,
    val dist: NpmDist? = null,
)
