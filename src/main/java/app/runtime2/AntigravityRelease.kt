/*
 * Pairs a release version string with its asset information.
 */
package app.runtime2

data class AntigravityRelease(
    val version: String,
    val asset: AssetInfo,
)
