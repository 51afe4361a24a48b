/*
 * Pairs a package name with its user-facing label.
 */
package app.adb

data class LaunchableAppInfo(
    val packageName: String,
    val label: String,
)
