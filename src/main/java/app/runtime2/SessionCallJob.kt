/*
 * Calls processManager.callSession for one session id as a suspend lambda and completes with Unit,
 * discarding what callSession returns. invoke makes a fresh instance via create, which copies
 * store and sessionId, then runs invokeSuspend from its first step.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.runtime2

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

// SuspendLambda is internal to the standard library, hence the file-level suppression.
internal class SessionCallJob(
    private val store: SessionHolder,
    private val sessionId: String,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    /**
     * 0 before callSession starts and 1 afterward; any other value throws.
     */
    private var label = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        @Suppress("UNCHECKED_CAST")
        return SessionCallJob(store, sessionId, completion as Continuation<Any?>)
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as SessionCallJob).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val coroutineSuspended = COROUTINE_SUSPENDED
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            result.getOrThrow()
        } else {
            result.getOrThrow()
            val processManager = store.processManager
            // Set before the call so a resume after suspension only rethrows a failure and returns
            // Unit, never calling callSession again.
            label = 1
            if (processManager.callSession(sessionId, this) == coroutineSuspended) {
                return coroutineSuspended
            }
        }
        return Unit
    }
}
