/*
 * An agent account's usage limits as its usage endpoint reports them: each limit with up to two
 * windows (the percent used and when the window resets), gathered into one snapshot.
 */
package model

/** One usage window: [usedPercent] in 0..100 and the reset time in epoch seconds, when known. */
data class RateLimitWindow(val usedPercent: Float, val resetsAt: Long?)

/** A named limit with its primary and secondary windows; at least one of them is set. */
data class RateLimit(
    val limitId: String,
    val limitName: String?,
    val primary: RateLimitWindow?,
    val secondary: RateLimitWindow?,
)

/** The limits read at [fetchedAt] (epoch milliseconds). */
data class RateLimitSnapshot(val limits: List<RateLimit>, val fetchedAt: Long)
