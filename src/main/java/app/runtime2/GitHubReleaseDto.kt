package app.runtime2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Serializable data transfer object for one GitHub release: the subset of the GitHub releases API response that we consume. */
@Serializable
data class GitHubReleaseDto(
    @SerialName("tag_name") val tagName: String,
    val body: String? = null,
    val assets: List<GitHubReleaseAssetDto> = emptyList(),
)
