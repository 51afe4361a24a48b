/*
 * Runs ParallelFetchJob for the names over all current sessions, then removes those names from the
 * name store and selection store and refreshes the workspace index.
 */
package app.chat2

import com.dalvaro.andcode.AndCodeApplication

internal class SelectionSyncJob(
    private val application: AndCodeApplication,
    private val names: Set<String>
) {
    suspend fun run() {
        val sessions = application.runtimeRegistry().runtimes.value
        // This suspends until every fetch has completed, before any store changes.
        ParallelFetchJob(names, sessions).run()
        val nameStore = application.messageCache()
        for (name in names) {
            nameStore.invalidateSession(name)
        }
        application.sessionManager.refreshSessionList()
        application.settings().updatePinnedSessions(names, false)
        application.settings().forgetRestoredSessions(names)
    }
}
