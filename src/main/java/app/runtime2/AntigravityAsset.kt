package app.runtime2

/** A downloadable asset with its expected SHA-256 and size. */
data class AntigravityAsset(
    val name: String,
    val url: String,
    val sha256: String?,
    val sizeBytes: Long,
)

/** The asset of an Antigravity release (AntigravityRelease.asset). */
typealias AssetInfo = AntigravityAsset
