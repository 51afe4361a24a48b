/*
 * Runs the adb disconnect job, removes the saved port while holding the repository's lock, and
 * marks the state Stopped whatever the outcome. It reports success only for exit code zero.
 */
package app.runtime2

suspend fun NsdRegistrar.stopAdbConnection(): Result<Unit> {
    @Suppress("UNCHECKED_CAST")
    val disconnectResult = scheduler.execute("adb", AdbDisconnectJob(this, null) as suspend () -> LocalCommandResult)
    val prefs = repository
    synchronized(prefs) {
        prefs.preferences.edit().remove("adb_connection_port").apply()
    }
    stateFlow.value = ConnectionState.Stopped

    return if (disconnectResult.exitCode == 0) Result.success(Unit) else Result.failure(
        RuntimeException(disconnectResult.output)
    )
}
