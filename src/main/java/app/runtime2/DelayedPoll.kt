/*
 * Runs host.pollEvents through collectDebounced on refreshSignal with 250 ms.
 */
package app.runtime2

internal class DelayedPoll(private val host: SessionManager) {
    suspend operator fun invoke() {
        collectDebounced(host.refreshSignal, 250L) { host.pollEvents() }
    }
}
