/*
 * Lists each runtime session's info only while the connection's process is alive; a missing
 * connection or process gives an empty list.
 */
package app.runtime2

class ProcessListCollector(private val host: SessionHolder) {
    public suspend fun list(): List<ManagedProcess> {
        val runtime = host.runtime
        val connection = runtime.connection
        val alive = connection?.process?.isAlive == true
        return if (alive) runtime.sessions.values.map { it.info } else emptyList()
    }
}
