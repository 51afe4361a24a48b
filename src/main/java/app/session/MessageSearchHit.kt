package app.session

/** One chat matching the message search. */
internal data class MessageSearchHit(
    val ref: RuntimeSessionRef,
    val titleMatch: Boolean,
    val messageMatches: Int,
    val snippet: String,
    val snippetMatchStart: Int,
)
