/*
 * Fetches one session by id from a ServerClient and returns the outcome through Result, as either
 * the OpenCodeSession or the failure. invoke builds a fresh copy with create, which keeps the
 * scope argument, and runs it. invokeSuspend is a two-state machine: label 0 starts getSession,
 * and label 1 resumes with its result.
 */
package app.chat2

import com.dalvaro.andcode.core.api.OpenCodeSession
import server.ServerClient
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlin.createFailure

internal class OpenSessionAction(
    val client: ServerClient,
    val sessionId: String,
    continuation: Continuation<Any?>?
) : SuspendLambda(2, continuation), Function2<Any?, Any?, Any?> {
    // 0 = not started, 1 = waiting for the session lookup
    var label: Int = 0
    var scope: Any? = null

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val action = OpenSessionAction(client, sessionId, completion as Continuation<Any?>)
        action.scope = value
        return action
    }

    override fun invoke(o: Any?, o1: Any?): Any? {
        return (create(o as CoroutineScope, o1 as Continuation<Any?>) as OpenSessionAction).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        var value: Any? = result.getOrNull()
        var failure: Throwable? = null
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            try {
                // Anything getOrThrow throws on resume is caught and kept as the failure instead of
                // escaping.
                result.getOrThrow()
            } catch (e: Throwable) {
                failure = e
            }
        } else {
            result.getOrThrow()
            try {
                label = 1
                // label is set before the call, so a later resume takes the other branch. If
                // getSession returns the suspended marker, that marker is returned unchanged.
                value = client.getSession(sessionId, this)
                if (value === suspended) {
                    return suspended
                }
            } catch (e: Throwable) {
                failure = e
            }
        }
        // Wrap the outcome as a success or failure result
        val outcome: Any? = if (failure != null) {
            createFailure(failure)
        } else {
            try {
                // A value that is not an OpenCodeSession fails the cast and is wrapped with
                // createFailure, just like a thrown error.
                value as OpenCodeSession
            } catch (e: Throwable) {
                createFailure(e)
            }
        }
        return Result(outcome)
    }
}
