/*
 * Returns the message list for a Claude session. Under the host lock, a live process wins and its
 * stored messages are returned; otherwise pending tool calls are closed and the resulting list is
 * used. Only when that list is empty and the session has a directory does it read a matching
 * .jsonl transcript from disk, outside the lock. It then re-enters the lock and appends the parsed
 * messages only if nothing changed in the meantime.
 */
package app.runtime2

import android.util.Log
import com.dalvaro.andcode.core.api.OpenCodeMessage
import java.io.File

suspend fun restoreClaudeMessages(host: ClaudeCodeProvider, sessionId: String, session: ClaudeSessionRecord?): Collection<OpenCodeMessage> {
    val directory = session?.session?.directory
    var messages: Collection<OpenCodeMessage> = synchronized(host.host) {
        if (host.host.processes.get(sessionId)?.process?.isAlive == true) {
            return host.host.messageStore.messages(sessionId)
        }
        host.host.messageStore.closePendingToolCalls(
            sessionId,
            "Claude Code session ended before the tool result was received"
        )
    }
    if (messages.isNotEmpty() || directory == null) return messages
    // Only transcripts that are not already known and old enough are restored from disk.
    val store = host.host.transcriptStore
    var restored: List<OpenCodeMessage> = emptyList()
    if (isValidSessionId(sessionId)) {
        val file = File(store.projectDir(directory), "$sessionId.jsonl")
        if (file.isFile && !store.knownSessionIds().contains(sessionId)) {
            val now = store.clock()
            val lastModified = file.lastModified()
            // A lastModified of 0 means the time is unknown or the file is gone. With
            // minTranscriptAgeMillis of 5000, a file written 3000 ms ago is skipped.
            if (lastModified > 0L && now - lastModified >= store.minTranscriptAgeMillis) {
                restored = runCatching { store.parseTranscript(file, sessionId) }
                    .onFailure { Log.w("ClaudeTranscriptStore", "Could not parse Claude transcript for $sessionId", it) }
                    .getOrDefault(emptyList())
            }
        }
    }
    if (restored.isEmpty()) return messages
    // This is checked again because a process may have started, or messages may have arrived,
    // while parsing ran without the lock.
    synchronized(host.host) {
        if (host.host.processes.get(sessionId)?.process?.isAlive == true) {
            return host.host.messageStore.messages(sessionId)
        }
        messages = host.host.messageStore.messages(sessionId)
        if (messages.isEmpty()) {
            restored.forEach { message ->
                host.host.messageStore.append(sessionId, message)
            }
            host.host.messageStore.publish()
            if (host.host.conversationIds.get(sessionId) == null) {
                host.host.conversationIds[sessionId] = sessionId
                host.host.saveConversationIds()
            }
            messages = host.host.messageStore.messages(sessionId)
        }
    }
    return messages
}
