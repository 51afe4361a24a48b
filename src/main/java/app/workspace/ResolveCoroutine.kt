/*
 * Resolves a single id and pairs the result with that id.
 */
package app.workspace

internal suspend fun resolveCoroutine(id: Int, resolver: ServiceResolver): Pair<Int, Any?> =
    id to resolver.resolve(id)
