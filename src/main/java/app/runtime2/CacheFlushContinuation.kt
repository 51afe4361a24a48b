/*
 * Waits flushDelayMillis before snapshotting, so output appended during the wait is flushed
 * together.
 */
package app.runtime2

import kotlinx.coroutines.delay

// Waits for the flush delay, then flushes the current output for the given timestamp.
suspend fun CommandRunner.scheduleFlush(timestamp: Long) {
    delay(flushDelayMillis)
    val contents = output.snapshot()
    flush(timestamp, contents)
}
