/*
 * Decides whether a chat session can proceed. A ready runtime passes at once, and any state other
 * than failed or starting fails. A failed or starting runtime is started when a starter exists and
 * the check is forced or auto-start is enabled.
 */
package app.runtime2

import app.runtime.BusyConnectionState
import app.runtime.RuntimeFailedEvent
import app.runtime.RuntimeReadyEvent
import app.runtime.RuntimeStartingEvent
import app.runtime.StartingConnectionState

internal class SessionAvailabilityCheck(private val owner: ChatRepository, private val force: Boolean) {
    suspend operator fun invoke(): Boolean = when (owner.runtime.currentState()) {
        is RuntimeReadyEvent -> true
        is RuntimeFailedEvent, is RuntimeStartingEvent -> {
            val starter = owner.startRuntime
            if (starter == null || (!force && !owner.autoStartEnabled())) false else {
                // A busy connection state is kept rather than overwritten with starting.
                if (owner.connectionState.value !is BusyConnectionState) {
                    owner.connectionState.value = StartingConnectionState
                }
                val handler = starter(force)
                val ok = handler.isSuccess
                if (ok) {
                    owner.status.lastError = null
                } else {
                    // On failure, the connection state is rebuilt from the runtime's latest state,
                    // replacing the starting value set above.
                    owner.connectionState.value = owner.toConnectionState(owner.runtime.currentState())
                }
                ok
            }
        }
        else -> false
    }
}
