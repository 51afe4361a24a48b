/*
 * Fetches state through the store's processManager as a suspend lambda whose result is the fetched
 * value. invoke builds a fresh instance with create and starts it. invokeSuspend calls fetchState
 * once and returns either that value directly or, after a suspension, the value delivered on
 * resume.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.runtime2

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

// SuspendLambda is internal to the standard library, hence the file-level suppression.
internal class StateFetchJob(
    private val store: SessionHolder,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    /**
     * 0 before fetchState is called and 1 afterward; any other value throws.
     */
    private var label = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        @Suppress("UNCHECKED_CAST")
        return StateFetchJob(store, completion as Continuation<Any?>)
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as StateFetchJob).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val coroutineSuspended = COROUTINE_SUSPENDED
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            return result.getOrThrow()
        } else {
            result.getOrThrow()
            val processManager = store.processManager
            // Advanced first so a resume after suspension returns result.getOrThrow(), passing
            // back the fetched state or its exception.
            label = 1
            val state = processManager.fetchState(this)
            if (state == coroutineSuspended) {
                return coroutineSuspended
            }
            return state
        }
    }
}
