/*
 * Finds Claude transcripts on disk that are not yet tracked, either in one project directory or
 * across every project under the storage root. A file is skipped if its id is unsafe, known,
 * forgotten or active, or if it was modified too recently. Otherwise it is inspected, and the id
 * found inside is checked against the same sets and for duplicates. The surviving results are
 * sorted before they are returned.
 */
package app.runtime2

import android.util.Log
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.OpenCodeSession
import java.io.File

class ClaudeTranscriptScanner(
    private val provider: ClaudeCodeProvider,
    private val projectPath: String?,
    private val knownIds: Set<String>,
    private val forgottenIds: Set<String>
) {

    suspend fun scan(): List<DiscoveredClaudeSession> {
        val storage = provider.host.storage

        val target = ArrayList<Pair<File, String?>>()
        if (projectPath != null) {
            val projectDir = ClaudeCodeAuth.normalizeDirectory(projectPath)
            val directory = storage.projectDir(projectDir)
            if (directory.isDirectory) {
                target.add(directory to projectDir)
            }
        } else {
            // With no project path, every project folder is scanned with no forced working
            // directory; a null listing yields no folders.
            val projects = File(storage.root, "projects").listFiles { it.isDirectory } ?: emptyArray<File>()
            for (project in projects) {
                target.add(project to null)
            }
        }
        if (target.isEmpty()) {
            return emptyList()
        }

        val activeIds = storage.activeSessionIds()
        val now = storage.nowMillis()
        val seenIds = HashSet<String>()
        val found = ArrayList<DiscoveredClaudeSession>()

        for ((directory, forcedCwd) in target) {
            val files = directory.listFiles(ClaudeFileFilter(3)) ?: emptyArray<File>()
            for (file in files) {
                val transcriptId = file.nameWithoutExtension
                val transcript = if (
                    !ClaudeCodeAuth.isSafeSessionId(transcriptId) ||
                    transcriptId in knownIds ||
                    transcriptId in forgottenIds ||
                    transcriptId in activeIds
                ) {
                    null
                } else {
                    val modified = file.lastModified()
                    // A zero timestamp, which File.lastModified returns when the time cannot be
                    // read, skips the file, as does age under minAgeMillis; for example, 1000 ms
                    // old with a 5000 ms minimum is skipped.
                    if (modified <= 0L || now - modified < storage.minAgeMillis) {
                        null
                    } else {
                        // A failed inspection is logged and treated as no result, so the scan
                        // continues.
                        val inspected = runCatching { storage.inspect(now, file, forcedCwd) }
                        inspected.onFailure { error ->
                            Log.w("ClaudeTranscriptStore", "Could not inspect Claude transcript ${file.name}", error)
                        }
                        // The session id inside the transcript is filtered again; seenIds.add
                        // returns false on a repeat, dropping duplicates, and sdk-cli entries are
                        // excluded.
                        inspected.getOrNull()?.takeIf {
                            it.sessionId !in knownIds &&
                                it.sessionId !in forgottenIds &&
                                it.sessionId !in activeIds &&
                                seenIds.add(it.sessionId) &&
                                it.entrypoint != "sdk-cli"
                        }
                    }
                }
                if (transcript != null) {
                    found.add(transcript)
                }
            }
        }
        if (found.isEmpty()) {
            return emptyList()
        }
        return found.sortedWith(SortComparator(5))
    }

    // How ClaudeCodeProvider calls the scan and reads transcripts.
    companion object {
        suspend fun discover(provider: ClaudeCodeProvider, projectPath: String?, knownIds: Set<String>, forgottenIds: Set<String>) =
            ClaudeTranscriptScanner(provider, projectPath, knownIds, forgottenIds).scan()

        fun readMessages(provider: ClaudeCodeProvider, sessionId: String) = provider.host.storage.readMessages(sessionId)

        /** Recovered sessions that no prompt run of this app holds have ended: they are reported idle. */
        fun inferEndedFromSchedules(sessions: List<OpenCodeSession>, provider: ClaudeCodeProvider) {
            val active = provider.host.storage.activeSessionIds()
            sessions.filter { it.id !in active }.forEach { provider.host.settings.events.tryEmit(OpenCodeEvent.SessionIdle(it.id)) }
        }
    }
}
