/*
 * SpeedMonitor's sampling state: when and at which byte count the last speed sample was taken
 * (no sample yet: -1), the speed it gave, and the shortest time between two samples.
 */
package app.runtime2

class SpeedStats {
    @JvmField var lastSampleMillis: Long = -1L
    @JvmField var lastBytes: Long = 0L
    @JvmField var bytesPerSecond: Long = 0L
    @JvmField val minIntervalMillis: Long = 1000L
}
