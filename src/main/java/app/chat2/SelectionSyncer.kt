/*
 * Clears state for a set of session paths: it runs a SessionState2 scope over the current
 * sessions, then drops cached messages, refreshes the index, and updates and then removes those
 * paths' settings.
 */
package app.chat2

import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.coroutineScope

internal class SelectionSyncer(
    private val application: AndCodeApplication,
    private val paths: Set<String>
) {
    suspend fun sync() {
        val sessions = application.runtimeRegistry().runtimes.value
        coroutineScope(SessionState2(paths, sessions, null))
        val messageCache = application.messageCache()
        for (path in paths) {
            messageCache.invalidateSession(path)
        }
        // The index is refreshed only after every path's cache entry has been invalidated.
        application.sessionManager.refreshSessionList()
        application.settings().updatePinnedSessions(paths, false)
        application.settings().forgetRestoredSessions(paths)
    }
}
