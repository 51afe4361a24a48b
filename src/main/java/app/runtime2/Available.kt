/*
 * Release status pairing the current version with an available release.
 */
package app.runtime2

data class Available(val currentVersion: String, val release: LocalRuntimeRelease) : ReleaseStatus
