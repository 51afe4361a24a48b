/*
 * Maps a GitHub release JSON to its tag name and assets; a missing `assets` field decodes as
 * empty.
 */
package app.runtime2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.example.andcode.runtime.local.AntigravityReleaseClient.GitHubReleaseDto")
private data class GitHubReleaseDto(
    @SerialName("tag_name") val tagName: String,
    val assets: List<GitHubReleaseAssetDto> = emptyList(),
)
