/*
 * Immutable running sums of tokens, cost and turn count; addTurn returns a new instance with one
 * turn added.
 */
package app.usage

import app.session.TurnUsage

data class UsageTotals(
    val input: Long = 0,
    val output: Long = 0,
    val reasoning: Long = 0,
    val cacheRead: Long = 0,
    val cacheWrite: Long = 0,
    val cost: Double? = null,
    val turns: Int = 0,
    /** Chats with a turn in these totals (set per day by UsageStateBuilder). */
    val chats: Int = 0,
) {
    val totalTokens: Long
        get() = input + output + reasoning + cacheRead + cacheWrite

    internal fun addTurn(turn: TurnUsage): UsageTotals =
        UsageTotals(
            input = input + turn.input,
            output = output + turn.output,
            reasoning = reasoning + turn.reasoning,
            cacheRead = cacheRead + turn.cacheRead,
            cacheWrite = cacheWrite + turn.cacheWrite,
            cost = turn.cost?.let { (cost ?: 0.0) + it } ?: cost,
            turns = turns + 1,
            chats = chats,
        )
}
