/*
 * Serializable download URLs and SHA-256 checksums for the Alpine and OpenCode artifacts.
 */
package app.runtime2

import kotlinx.serialization.Serializable

@Serializable
data class LocalRuntimeArchitecture(
    val alpineUrl: String,
    val alpineSha256: String,
    val openCodeUrl: String,
    val openCodeSha256: String,
) {
    companion object {
        /** A SHA-256 digest as 64 hex digits. */
        val SHA_256_REGEX = Regex("[0-9a-fA-F]{64}")
    }
}
