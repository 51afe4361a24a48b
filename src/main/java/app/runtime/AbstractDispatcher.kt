/*
 * Base coroutine dispatcher, stored in a context under ContinuationInterceptor. Its get and
 * minusKey also honour ContextKey lookups such as Key. Subclasses supply dispatch, and immediate
 * dispatch and parallelism limits build on that call.
 */
package app.runtime

import app.runtime.internal.LimitedDispatcher
import app.runtime.internal.checkParallelism
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Base class for coroutine dispatchers, stored in a context under [ContinuationInterceptor]
 * and also found through [Key].
 */
public abstract class AbstractDispatcher :
    AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {

    public abstract fun dispatch(context: CoroutineContext, block: Runnable)

    /**
     * By default immediate dispatch goes through the normal dispatch path.
     */
    public open fun dispatchImmediately(context: CoroutineContext, block: Runnable) {
        dispatch(context, block)
    }

    /**
     * The returned dispatcher wraps this one rather than copying it, so tasks still go through
     * this dispatch.
     */
    public open fun limitedParallelism(parallelism: Int, name: String?): AbstractDispatcher {
        checkParallelism(parallelism)
        return LimitedDispatcher(this, parallelism, name)
    }

    public open fun isDispatchNeeded(context: CoroutineContext): Boolean {
        // Returns false only when this dispatcher is an AssetPaths.
        return !(this is AssetPaths)
    }

    // Filtering

    public final override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        // A ContextKey matches when it is this element's key or its topKey is. Here topKey is
        // ContinuationInterceptor, so get(Key) returns this through the selector.
        @Suppress("UNCHECKED_CAST")
        return if (key is ContextKey<*>) {
            @Suppress("UNCHECKED_CAST")
            (if (this.key === key || key.topKey === this.key) key.keySelector(this) as? E else null)
        } else if (ContinuationInterceptor === key) {
            @Suppress("UNCHECKED_CAST")
            (this as E)
        } else {
            null
        }
    }

    public final override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        return if (key is ContextKey<*>)
            // The element is removed only if the selector accepts it, so a non-matching ContextKey
            // leaves the context unchanged.
            if ((this.key === key || key.topKey === this.key) && key.keySelector(this) != null)
                EmptyCoroutineContext
            else
                this
        else {
            if (ContinuationInterceptor === key) EmptyCoroutineContext else this
        }
    }

    override fun toString(): String = "${this::class.java.simpleName}@${hexAddress(this)}"

    companion object {
        /**
         * A lookup key for any AbstractDispatcher, whose selector rejects other interceptors.
         */
        @JvmField
        val Key = ContextKey<ContinuationInterceptor>(
            ContinuationInterceptor,
            { it as? AbstractDispatcher }
        )
    }
}
