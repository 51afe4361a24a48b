/*
 * Forwards each entry id and optional remote cursor to the monitor's updateSpeed.
 */
package app.runtime2

internal class ClockUpdateAdapter(private val monitor: SpeedMonitor) : (Long, Long?) -> Unit {
    override fun invoke(entryId: Long, remoteCursor: Long?) {
        monitor.updateSpeed(entryId, remoteCursor)
    }
}
