/*
 * The installed local runtime's version and loopback port as the runtime manager first learns them
 * (LocalRuntimeSyncCoroutine seeds it from the stored metadata without starting the runtime).
 */
package app.runtime

data class LocalRuntimeState(val version: String, val port: Int)
