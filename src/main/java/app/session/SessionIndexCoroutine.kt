/*
 * Ranks search hits. Title matches come first, then hits with more matching messages, then the
 * order of the session refs in keys.
 */
package app.session

class SessionIndexCoroutine(
    private val sessions: List<MessageSearchHit>,
    private val keys: List<RuntimeSessionRef>
) {
    suspend fun run(): List<MessageSearchHit> {
        // Position of each session ref, used as the last tie-breaker.
        val order = keys.withIndex().associate { (index, ref) ->
            "${ref.runtimeId}/${ref.session.id}" to index
        }
        // A hit whose ref is not in keys gets a null position, and thenBy puts nulls first.
        return sessions.sortedWith(
            SessionComparator(0)
                .thenByDescending { (it as MessageSearchHit).messageMatches }
                .thenBy { order["${(it as MessageSearchHit).ref.runtimeId}/${it.ref.session.id}"] }
        )
    }
}
