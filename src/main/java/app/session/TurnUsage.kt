package app.session

/** Token usage of a single turn. */
data class TurnUsage(
    val time: Long,
    val model: String,
    val input: Long,
    val output: Long,
    val reasoning: Long,
    val cacheRead: Long,
    val cacheWrite: Long,
    val cost: Double?,
)
