/*
 * Returns the chat messages for sessionId, read through CodexHistoryLoader.readHistory with the
 * owning loader.
 */
package app.runtime2

class SessionStarter(
    private val owner: CodexHistoryLoader,
    private val sessionId: String,
) {
    suspend fun run(): List<ChatMessage> {
        return CodexHistoryLoader.readHistory(owner, sessionId)
    }
}
