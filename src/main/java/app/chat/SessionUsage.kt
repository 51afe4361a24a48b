/*
 * Token and cost totals of a session's assistant messages, as aggregateTokenUsage adds them up;
 * cost stays null when no message reports one.
 */
package app.chat

import com.dalvaro.andcode.core.api.OpenCodeSessionTokens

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

/** The tokens a message's turn holds in the model's context: the reported total, else the sum of its parts. */
internal val OpenCodeSessionTokens.contextUsed: Long
    get() = total ?: (input + output + reasoning + cache.read + cache.write)
