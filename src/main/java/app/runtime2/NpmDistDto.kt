/*
 * The dist block of an npm package version: the tarball URL, its integrity digest and the
 * unpacked size (0 when the registry gives none), read and written by NpmDistDtoSerializer.
 */
package app.runtime2

import kotlinx.serialization.Serializable

@Serializable(with = NpmDistDtoSerializer::class)
data class NpmDistDto(
    val tarball: String,
    val integrity: String,
    val unpackedSize: Long = 0L,
)

/** The name NpmPackageDto gives its dist block. */
typealias NpmDist = NpmDistDto
