/*
 * Checks over adb whether a device is connected and, if so, moves the registrar's state flow to an
 * AdbEndpoint.
 */
package app.runtime2

import kotlinx.coroutines.flow.update

/**
 * Asks adb for the device state. When it reports `device`, the state moves to an [AdbEndpoint]
 * if a port is known; otherwise it is left unchanged.
 */
private suspend fun deviceCheckCoroutine(store: NsdRegistrar): Boolean {
    @Suppress("UNCHECKED_CAST")
    val result = store.scheduler.execute("adb", AdbStateAction(store, null) as suspend () -> LocalCommandResult)
    // Output is trimmed first, so a trailing newline after `device` still counts as connected.
    val connected = result.exitCode == 0 && result.output.trim() == "device"
    if (connected) {
        // `update` may run this lambda more than once, so it only picks a value and has no side
        // effects.
        store.stateFlow.update { prev ->
            when (prev) {
                is AdbEndpoint -> prev
                is Discovered -> AdbEndpoint(prev.port)
                else -> (store.port ?: store.repository.defaultPort())?.let { AdbEndpoint(it) } ?: prev
            }
        }
    }
    return connected
}

/** Whether adb reports the device (`get-state`); a device it has shows as connected on its known port. */
suspend fun NsdRegistrar.checkDevice(): Boolean = deviceCheckCoroutine(this)
