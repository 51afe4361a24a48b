/*
 * Holds an optional DeviceCode, a polling flag and an optional error message. By default all are null or
 * false.
 */
package app.settings

data class GitHubState(val deviceCode: DeviceCode? = null, val polling: Boolean = false, val error: String? = null)
