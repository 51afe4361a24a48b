/*
 * Function object returning SystemClock.elapsedRealtime, milliseconds since boot including deep
 * sleep.
 */
package app.runtime2

import android.os.SystemClock

object ElapsedRealtimeRef : () -> Long {
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}
