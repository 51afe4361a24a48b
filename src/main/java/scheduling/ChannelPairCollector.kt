/*
 * Races two deferred values and returns whichever completes first, after its handler maps it.
 */
package scheduling

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.selects.select

internal suspend fun channelPairCollect(first: Deferred<*>, second: Deferred<*>): Any? {
    // Resumes with whichever of the two results arrives first.
    return select<Any?> {
        // select is biased toward earlier clauses, so if both are already complete, the first one
        // wins.
        first.onAwait(FirstResultHandler(2, null))
        second.onAwait(SecondResultHandler(2, null))
    }
}
