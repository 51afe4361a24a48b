/*
 * Collects session references by asking every currently known host runtime for its chats and
 * copying each chat's runtime, agent and session ids.
 */
package app.chat2

import agents.SessionRef
import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.coroutineScope
import sessions.ChatRef

class ItemListLoader(
    private val application: AndCodeApplication,
) {
    suspend fun load(): List<SessionRef> {
        // Reads the hosts value once, so hosts that appear later are not included in this call.
        val runtimes = application.hostStore().hosts.value
        val discovered: List<ChatRef> = coroutineScope {
            // The chats are concatenated in the order of the hosts list.
            runtimes.flatMap { runtime -> runtime.listChats() }
        }
        return discovered.map { chat ->
            SessionRef(
                runtimeId = chat.runtimeId,
                agent = chat.agent,
                sessionId = chat.sessionId,
            )
        }
    }
}
