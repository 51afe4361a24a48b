/*
 * Polls the local runtime service in a loop. Each pass pushes the current status and proot flag
 * into refreshState, then tracks how long the runtime has been idle. Idle means Idle status, no
 * proot work, the app in the background and no Registered keep-alive. When the setting is on, the
 * runtime is stopped after long idleness; while the stopped flag is set, it is restarted after
 * repeated Stopped polls. The loop ends after handing off an idle stop or on cancellation.
 */
package app.runtime2

import app.runtime.RuntimeFailedEvent
import app.runtime.RuntimeReadyEvent
import app.runtime.RuntimeStartingEvent
import app.runtime.RuntimeStoppedEvent
import app.runtime.RuntimeStoppingEvent
import com.dalvaro.andcode.runtime.local.LocalRuntimeService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class LocalRuntimeWatchdog(
    private val service: LocalRuntimeService,
) {

    suspend fun run() {
        val backoff = Backoff()

        // Returns before the first delay if the coroutine is already cancelled.
        if (!currentCoroutineContext().isActive) return

        var lastStatus = service.manager.status
        var lastProotState = service.runtimeWork.prootRunning.value
        // 60 s while idle without proot work or starting, stopping or failed; 5 s otherwise.
        val initialDelay =
            if ((lastStatus !is RuntimeReadyEvent || lastProotState) &&
                lastStatus !is RuntimeStartingEvent &&
                lastStatus !is RuntimeStoppingEvent &&
                lastStatus !is RuntimeFailedEvent
            ) {
                5000L
            } else {
                60000L
            }
        delay(initialDelay)

        while (true) {
            val statusVal = service.manager.status
            val currentProotState = service.runtimeWork.prootRunning.value
            service.refreshState(statusVal, currentProotState)

            // The generation is read before the checks; the stop goes ahead only if it is
            // unchanged under the lock, otherwise polling simply continues.
            val capturedGen = service.idleCounter.get()
            val currentAppForeground = service.appForeground.isForeground.value
            val keepAliveActive = service.app.component().state.value is ConnectionState.Registered
            val wasIdle =
                statusVal is RuntimeReadyEvent &&
                    !currentProotState &&
                    !currentAppForeground &&
                    !keepAliveActive
            val now = service.idleTracker.clock()
            val idleSince =
                if (wasIdle) {
                    // Keeps the first idle timestamp across passes, so elapsed grows; a non-idle
                    // pass clears it to null.
                    service.idleTracker.lastIdle ?: now
                } else {
                    null
                }
            service.idleTracker.lastIdle = idleSince
            // Example: idle first seen at 0 and now 900000 gives elapsed 900000, which meets the
            // 15-minute threshold.
            val elapsed = if (idleSince != null) now - idleSince else 0L

            val idleStopEnabled =
                service.app.settings().prefs
                    .getBoolean("local_runtime_idle_stop_enabled", false)

            if (idleStopEnabled && statusVal is RuntimeReadyEvent && !currentProotState && !currentAppForeground && !keepAliveActive &&
                elapsed >= 900000L
            ) {
                var didStop = false
                synchronized(service.lock) {
                    val genNow = service.idleCounter.get()
                    if (genNow == capturedGen) {
                        service.stopped = false
                        service.pendingStop = true
                        didStop = true
                    }
                }
                if (didStop) {
                    // The stop runs on the service scope with the captured generation; the
                    // watchdog returns so no further passes run.
                    service.scope.launch(Dispatchers.IO) {
                        service.stopIdleRuntime(capturedGen)
                    }
                    return
                }
            }

            if (service.stopped) {
                if (statusVal is RuntimeStoppedEvent) {
                    // Counts consecutive Stopped polls; reaching the limit resets the count and
                    // restarts the runtime.
                    if (++backoff.count >= backoff.limit) {
                        backoff.count = 0
                        service.manager.restartRuntime()
                    }
                } else {
                    // Any other status breaks the run, so the count starts over.
                    backoff.count = 0
                }
            }

            if (!currentCoroutineContext().isActive) return

            lastStatus = service.manager.status
            lastProotState = service.runtimeWork.prootRunning.value
            // Uses the same rule as the first delay, on status re-read after a possible restart.
            val interval =
                if ((lastStatus !is RuntimeReadyEvent || lastProotState) &&
                    lastStatus !is RuntimeStartingEvent &&
                    lastStatus !is RuntimeStoppingEvent &&
                    lastStatus !is RuntimeFailedEvent
                ) {
                    5000L
                } else {
                    60000L
                }
            delay(interval)
        }
    }
}
