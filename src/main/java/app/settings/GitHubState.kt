/*
 * Holds an optional DeviceCode, a polling flag and an optional message. By default all are null or
 * false.
 */
package app.settings

internal data class GitHubState(val deviceCode: DeviceCode? = null, val polling: Boolean = false, val message: String? = null)
