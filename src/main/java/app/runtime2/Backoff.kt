/*
 * The LocalRuntimeWatchdog's count of consecutive polls that found the runtime stopped while the
 * service keeps it; at [limit] the watchdog restarts the runtime and the count starts over.
 */
package app.runtime2

class Backoff(val limit: Int = 3) {
    var count: Int = 0
}
