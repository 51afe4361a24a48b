/*
 * Bundles application-level callbacks in one Function1, with kind deciding what p1 is and what
 * comes back. Kind 0 configures Koin with the application context and the two modules, and 1
 * validates an update candidate file by running its version command. Kinds 2 and 4 test whether a
 * session id is active, and 3 closes a session and clears its message cache. Kind 5 stamps
 * last-seen times for chats, and 6 evicts chats and drops them from settings. Any other kind
 * resolves a string resource.
 */
package app.dispatch

import app.archive.ArchivedChat as ChatItem
import com.dalvaro.andcode.AndCodeApplication
import di.appModule
import di.viewModule
import java.io.File
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication

class AppCallbacks(val application: AndCodeApplication, val kind: Int) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val koin = p1 as KoinApplication
                koin.androidContext(application)
                koin.modules(listOf(appModule, viewModule))
                return Unit
            }

            1 -> {
                val candidate = p1 as File
                // Only the file's name is used, so the command always runs /usr/local/bin/<name>
                // --version whatever directory the candidate came from.
                val result = application.runtimeCommandRunner().executeWithDefaults("/usr/local/bin/" + candidate.name + " --version", 30L)
                if (result.exitCode != 0) {
                    throw IllegalArgumentException("OpenCode update candidate validation failed: " + result.output)
                }
                // The first non-blank output line is returned, so output "\n1.2.3\n" yields
                // "1.2.3", while all-blank output throws.
                val version = result.output.lineSequence().firstOrNull { it.isNotBlank() }
                    ?: throw IllegalStateException("OpenCode update candidate returned no version")
                return version
            }

            2, 4 -> {
                val id = p1 as String
                return application.sessionMonitor().state.value.activeSessionIds.contains(id)
            }

            3 -> {
                val sessionId = p1 as String
                application.sessionMonitor().forgetSession(sessionId)
                application.messageCache().invalidateSession(sessionId)
                return Unit
            }

            5 -> {
                val chats = p1 as List<*>
                val settings = application.settings()
                val ids = chats.map { (it as ChatItem).session.id }
                // An empty list skips the settings write but still refreshes the session list.
                if (ids.isNotEmpty()) {
                    val now = System.currentTimeMillis()
                    val state = settings.state
                    // All ids share one timestamp, and + lets the new entries replace older ones
                    // for the same id.
                    val map = ids.associateWith { now }
                    var merged = state.value.sessions + map
                    // compare-and-set until the merged map is in the state
                    while (true) {
                        val value = state.value
                        merged = value.sessions + map
                        // When compareAndSet returns false, the loop reads the state again and retries.
                        if (state.compareAndSet(value, value.copy(sessions = merged))) break
                    }
                    application.preferenceStore().saveRestoredSessions(merged)
                }
                application.sessionManager.refreshSessionList()
                return Unit
            }

            6 -> {
                val chats = p1 as List<*>
                // A HashSet means a duplicate id is evicted only once, and both settings calls get
                // the same set, unpinning before forgetting.
                val set = chats.map { (it as ChatItem).session.id }.toHashSet()
                val cache = application.messageCache()
                for (sessionId in set) {
                    cache.invalidateSession(sessionId)
                }
                application.settings().updatePinnedSessions(set, false)
                application.settings().forgetRestoredSessions(set)
                return Unit
            }

            else -> {
                // p1 must be an Int resource id, or the cast throws.
                return application.getString(p1 as Int)
            }
        }
    }
}
