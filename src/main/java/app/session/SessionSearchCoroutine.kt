/*
 * Returns a hit when the session title or any message text contains the needle, ignoring case;
 * otherwise it returns null. The snippet is cut from the first matching message.
 */
package app.session

class SessionSearchCoroutine(
    private val ref: RuntimeSessionRef,
    private val texts: List<String>,
    private val needle: String
) {
    suspend fun run(): MessageSearchHit? {
        val titleMatch = ref.session.title.contains(needle, ignoreCase = true)
        val messageMatches = texts.filter { it.contains(needle, ignoreCase = true) }
        if (!titleMatch && messageMatches.isEmpty()) return null
        val snippetSource = messageMatches.firstOrNull()
        val (snippet, upperIndex) = if (snippetSource == null) {
            "" to -1
        } else {
            // Runs of whitespace become single spaces, so the match is searched for again. A
            // needle that contains whitespace can then fail to be found.
            val cleaned = MessageCache.whitespace.replace(snippetSource, " ").trim()
            val matchAt = cleaned.indexOf(needle, ignoreCase = true)
            if (matchAt < 0) {
                // If the match is lost, the snippet is the first 96 characters and the index is
                // -1.
                cleaned.take(96) to -1
            } else {
                val radius = 48
                // The snippet keeps up to 48 characters on each side of the match. For example,
                // with matchAt 100, a needle of length 5 and a cleaned text of length 300, start
                // is 52 and end is 153.
                val start = ((matchAt - radius).coerceAtLeast(0))
                val end = (matchAt + needle.length + radius).coerceAtMost(cleaned.length)
                val leading = if (start > 0) "…" else ""
                val trailing = if (end < cleaned.length) "…" else ""
                val snip = buildString {
                    append(leading)
                    append(cleaned.substring(start, end))
                    append(trailing)
                }
                // The ellipsis is counted in the index. In the example above, the index is 1 + 48
                // = 49.
                snip to (leading.length + (matchAt - start))
            }
        }
        return MessageSearchHit(
            ref = ref,
            titleMatch = titleMatch,
            messageMatches = messageMatches.size,
            snippet = snippet,
            snippetMatchStart = upperIndex,
        )
    }
}
