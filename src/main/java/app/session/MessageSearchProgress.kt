package app.session

/** Partial snapshot of a message search in progress. */
data class MessageSearchProgress(
    val hits: List<MessageSearchHit>,
    val searched: Int,
    val total: Int,
)
