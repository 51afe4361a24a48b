/*
 * Token and cost totals of a session's assistant messages, as aggregateTokenUsage adds them up;
 * cost stays null when no message reports one.
 */
package app.chat

data class SessionUsage(
    val inputTokens: Long,
    val outputTokens: Long,
    val reasoningTokens: Long,
    val cacheReadTokens: Long,
    val cacheWriteTokens: Long,
    val cost: Double?,
)

/** The same totals, under the name the chat state uses. */
typealias SessionAccountedUsage = SessionUsage
