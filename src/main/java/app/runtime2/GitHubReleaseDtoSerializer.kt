/*
 * Maps a GitHub release JSON to its tag name and assets; a missing `assets` field decodes as
 * empty.
 */
package app.runtime2

import kotlinx.serialization.KSerializer

/** The serializer of [GitHubReleaseDto] (`tag_name`, `body`, `assets`). */
object GitHubReleaseDtoSerializer : KSerializer<GitHubReleaseDto> by GitHubReleaseDto.serializer()
