/*
 * Suspends until the given deferred completes and returns its result, or rethrows its failure.
 */
package scheduling

import kotlinx.coroutines.Deferred

internal suspend fun sourceAwait(source: Deferred<*>): Any? {
    return source.await()
}
