/*
 * What ClaudeCodeProvider.install hands to the app settings' installer: whether an installed CLI
 * is replaced.
 */
package app.runtime2

data class InstallRequest(val reinstall: Boolean = false)
