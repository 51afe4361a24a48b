package app.runtime2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// npm package entry: version is required, dist is optional.
@Serializable
@SerialName("com.dalvaro.andcode.runtime.local.CodexReleaseClient.NpmPackageDto")
private data class NpmPackageDto(
  val version: String,
  val dist: NpmDistDto? = null,
)
