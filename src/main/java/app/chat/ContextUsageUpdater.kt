/*
 * Fetches a session's messages and stores its context token count and aggregate usage in the UI
 * state, unless another session is now shown; any fetch failure leaves the state untouched.
 */
package app.chat

import app.session.SessionRepository
import kotlinx.coroutines.flow.update

internal suspend fun ContextUsageUpdater(
    viewModel: ChatViewModel,
    api: SessionRepository,
    sessionId: String
) {
    runCatching {
        val messages = api.messages(sessionId)
        // Scanning newest first skips user messages and messages without tokens; if none
        // qualifies, the session's own count is used, then 0.
        val used = messages.asReversed()
            .firstNotNullOfOrNull { message ->
                val tokens = message.info.tokens ?: return@firstNotNullOfOrNull null
                if (message.info.role.equals("user", ignoreCase = true)) null
                else tokens.contextUsed
            }
            ?: api.session(sessionId).tokens?.contextUsed
            ?: 0L
        used to aggregateTokenUsage(messages)
    }.getOrNull()?.let { (used, usage) ->
        viewModel.uiState.update { state ->
            if (state.sessionId == sessionId) {
                state.copy(
                    contextTokensUsed = used,
                    sessionUsage = usage
                )
            } else state
        }
    }
}
