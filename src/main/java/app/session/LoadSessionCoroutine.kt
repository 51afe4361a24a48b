package app.session

// Succeeds with the session id once the session could be loaded.
internal suspend fun ActiveChatSession.loadSession(sessionId: String): Result<String> =
    runCatching { getSession(sessionId) }.map { sessionId }
