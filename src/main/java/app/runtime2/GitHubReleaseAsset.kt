/*
 * Serializable record of one release asset's name, size, download URL and optional digest.
 */
package app.runtime2

import kotlinx.serialization.Serializable

@Serializable(with = GitHubReleaseAssetDtoSerializer::class)
data class GitHubReleaseAssetDto(
  val name: String,
  val size: Long,
  val downloadUrl: String,
  val digest: String?,
)

typealias GitHubReleaseAsset = GitHubReleaseAssetDto
