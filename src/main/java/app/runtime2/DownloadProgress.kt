/*
 * Download progress snapshot holding bytes done, an optional total, and the current speed.
 */
package app.runtime2

data class DownloadProgress(
    val done: Long,
    val total: Long?,
    val bytesPerSecond: Long,
)
