package app.runtime2

import kotlinx.serialization.Serializable

/** Subset of the GitHub releases API response that we consume. */
@Serializable
data class GitHubReleaseDto(
    val tagName: String,
    val assets: List<Command> = emptyList(),
)
