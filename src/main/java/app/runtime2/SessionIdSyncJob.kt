/*
 * Records each session id as mapping to itself in the host's map under the host's lock, persisting
 * only when an entry was absent or different.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.OpenCodeSession

internal class SessionIdSyncJob(
    private val sessions: List<OpenCodeSession>,
    private val store: ClaudeCodeProvider,
) {
    fun run() {
        sessions.forEach { session ->
            val host = store.host
            val id = session.id
            synchronized(host) {
                if (host.sessionIds[id] != id) {
                    host.sessionIds[id] = id
                    host.persist()
                }
            }
        }
    }
}
