/*
 * Immutable notification content; by default progress is zero and determinate.
 */
package app.runtime2

data class NotificationState(
    val title: String,
    val text: String,
    val indeterminate: Boolean = false,
    val progress: Int = 0,
)
