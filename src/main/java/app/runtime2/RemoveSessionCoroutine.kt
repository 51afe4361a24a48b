/*
 * Clears a session under the host's lock: it cancels the session, drops its pending prompts,
 * publishes the session list, then removes its saved entry, state and events.
 */
package app.runtime2

internal suspend fun removeSessionCoroutine(store: ClaudeCodeProvider, sessionId: String) {
    synchronized(store.host) {
        store.host.cancelSession(sessionId)
        store.host.pendingPrompts.remove(sessionId)
        store.host.publishSessions()
        // Persistence is rewritten only when a saved entry for this session existed.
        if (store.host.persistedSessions.remove(sessionId) != null) store.host.persistSessions()
        store.host.sessionStates.remove(sessionId)
        store.host.sessionEvents.clear(sessionId)
    }
}
