/*
 * Connects adb to a wireless port through the manager's tool runner. It records the outcome in the
 * manager's state and port store.
 */
package app.runtime2

private class AdbConnector2(
    private val manager: WirelessAdbManager,
    private val port: Int,
) {
    suspend fun connect(): Result<Unit> =
        manager.runtimeWork.runTool("adb") { manager.runAdbConnect(port) }.let { result ->
            if (result.exitCode == 0 && result.output.contains("connected", ignoreCase = true)) {
                manager.portStore.save(port)
                manager.state.value = ConnectionState.Connected(port)
                Result.success(Unit)
            } else {
                // The UI message falls back to the localized text when output is blank, but the
                // returned exception always carries the raw output.
                val message = result.output.ifBlank { manager.texts.connectFailedMessage() }
                manager.state.value = ConnectionState.ErrorResult(message)
                Result.failure(RuntimeException(result.output))
            }
        }
}
