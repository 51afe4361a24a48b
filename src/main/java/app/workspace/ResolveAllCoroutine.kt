/*
 * Starts one async resolve per id on the resolver's dispatcher, then awaits them all and maps each
 * id to its result. If an id appears twice, the later result is kept.
 */
package app.workspace

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun CoroutineScope.resolveAllCoroutine(ids: List<Int>, resolver: ServiceResolver): Map<Int, Any?> =
    ids.map { id -> async(resolver.dispatcher) { resolveCoroutine(id, resolver) } }.awaitAll().toMap()
