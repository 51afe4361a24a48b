/*
 * Release status giving both the current version and the latest version.
 */
package app.runtime2

data class UpToDate(val currentVersion: String, val latestVersion: String) : ReleaseStatus
