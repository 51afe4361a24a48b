/*
 * Version status recording the previous version together with the current one.
 */
package app.runtime2

data class Updated(val fromVersion: String, override val version: String) : VersionStatus
