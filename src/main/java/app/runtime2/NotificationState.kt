/*
 * Notification content; by default progress is zero and determinate. retryCount and lastSentAt
 * are the service's retry bookkeeping, which a ready runtime clears (NotificationAction).
 */
package app.runtime2

data class NotificationState(
    val title: String,
    val text: String,
    val indeterminate: Boolean = false,
    val progress: Int = 0,
) {
    @JvmField
    var retryCount: Int = 0

    @JvmField
    var lastSentAt: Long = 0L
}
