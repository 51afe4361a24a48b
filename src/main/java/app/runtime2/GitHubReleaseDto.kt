package app.runtime2

import kotlinx.serialization.Serializable

/** Serializable data transfer object for one GitHub release. */
@Serializable
data class GitHubReleaseDto(
    val tagName: String,
    val body: String?,
    val assets: List<GitHubReleaseAssetDto> = emptyList(),
)
