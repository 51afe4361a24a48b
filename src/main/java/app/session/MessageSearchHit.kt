package app.session

/** One chat matching the message search. */
data class MessageSearchHit(
    val ref: RuntimeSessionRef,
    val titleMatch: Boolean,
    val messageMatches: Int,
    val snippet: String,
    val snippetMatchStart: Int,
)
