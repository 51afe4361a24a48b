/*
 * Allows a context element to be looked up by a narrower key while it stays stored under a broader
 * base key. keySelector returns the element when it fits, or null otherwise.
 */
package app.runtime

import kotlin.coroutines.CoroutineContext

/**
 * Context key that resolves its element through [keySelector]; a key built on another [ContextKey]
 * shares that key's [topKey].
 */
class ContextKey<E : CoroutineContext.Element>(
    baseKey: CoroutineContext.Key<*>,
    @JvmField val keySelector: (CoroutineContext.Element) -> CoroutineContext.Element?
) : CoroutineContext.Key<CoroutineContext.Element> {

    /**
     * Chains of ContextKeys collapse to one root, so matching needs only one identity comparison.
     */
    @JvmField
    val topKey: CoroutineContext.Key<*> = if (baseKey is ContextKey<*>) baseKey.topKey else baseKey
}
