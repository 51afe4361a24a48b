/*
 * Periodically prunes per-session timing maps to the active sessions, refreshes each one idle long
 * enough and not notified recently, and reports refresh failures as notifications.
 */
package app.session

import app.session.ActiveChatSession
import app.util.errorMessage
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

/**
 * While active, repeatedly waits, prunes per-session bookkeeping to the active sessions and
 * refreshes sessions idle past the throttle, reporting any failure.
 */
internal suspend fun SessionMonitor.cleanupCache(active: Boolean, current: ActiveChatSession) {
    if (!active) return
    while (active) {
        // Cancellation during this delay ends the loop.
        delay(idleTimeoutMillis)
        val sessionIds = state.value.activeSessionIds

        synchronized(timeLock) {
            notifiedSessionIds.retainAll(sessionIds)
            idleSince.keys.retainAll(sessionIds)
            notifyTimes.keys.retainAll(sessionIds)
        }

        sessionIds.forEach { id ->
            val now = clock()
            // The first sighting records the idle start: a session seen at 1000 with
            // throttleMillis 5000 is refreshed only once now reaches 6000.
            val since = synchronized(timeLock) { idleSince.getOrPut(id) { clock() } }
            if (now - since < throttleMillis) return@forEach
            val last = synchronized(timeLock) { notifyTimes[id] }
            if (last != null && (clock() - last) < notifyDelayMillis) return@forEach

            try {
                refreshSession(current, id)
            } catch (e: CancellationException) {
                // Rethrown so that cancellation is not reported as an error.
                throw e
            } catch (e: Exception) {
                synchronized(timeLock) {
                    // Dropping the timestamp lets the next pass retry without waiting out the
                    // notify delay.
                    notifiedSessionIds.remove(id)
                    notifyTimes.remove(id)
                }
                addNotification(strings.errorTitle(), errorMessage("Unknown error", e), id)
            }
        }
    }
}
