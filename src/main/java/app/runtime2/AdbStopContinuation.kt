/*
 * Runs the adb disconnect job, removes the saved port while holding the repository's lock, and
 * marks the state Stopped whatever the outcome. It reports success only for exit code zero.
 */
package app.runtime2

private suspend fun NsdRegistrar.stopAdbConnection(): Result<Unit> {
    val disconnectResult = scheduler.execute("adb", AdbDisconnectJob(this))
    val prefs = repository
    synchronized(prefs) {
        prefs.preferences.edit().remove("adb_connection_port").apply()
    }
    stateFlow.value = SessionState.Stopped

    return if (disconnectResult.exitCode == 0) Result.success(Unit) else Result.failure(
        RuntimeException(disconnectResult.output)
    )
}
