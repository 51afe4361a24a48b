/*
 * Fetches one session by id from a ServerClient and returns the outcome through A3.m_2, as either
 * the OpenCodeSession or the failure. invoke builds a fresh copy with create, which keeps the
 * scope argument, and runs it. invokeSuspend is a two-state machine: label 0 starts getSession,
 * and label 1 resumes with its result.
 */
package app.chat2

import com.dalvaro.andcode.core.api.OpenCodeSession
import server.ServerClient

class OpenSessionAction(
    val client: ServerClient,
    val sessionId: String,
    continuation: F3.d_2?
) : H3.i_2(2, continuation), O3.e_2 {
    // 0 = not started, 1 = waiting for the session lookup
    var label: Int = 0
    var scope: Any? = null

    override fun create(value: Any?, completion: F3.d_2): F3.d_2 {
        val action = OpenSessionAction(client, sessionId, completion)
        action.scope = value
        return action
    }

    override fun invoke(o: Any?, o1: Any?): Any? {
        return (create(o as Z3.B_2, o1 as F3.d_2) as OpenSessionAction).invokeSuspend(A3.A_2.a)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = G3.a_2.COROUTINE_SUSPENDED
        var value = result
        var failure: Throwable? = null
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            try {
                // Anything g3.b_2.I throws on resume is caught and kept as the failure instead of
                // escaping.
                g3.b_2.I(value)
            } catch (e: Throwable) {
                failure = e
            }
        } else {
            g3.b_2.I(value)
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
            g3.b_2.k(failure)
        } else {
            try {
                // A value that is not an OpenCodeSession fails the cast and is wrapped with
                // g3.b_2.k, just like a thrown error.
                value as OpenCodeSession
            } catch (e: Throwable) {
                g3.b_2.k(e)
            }
        }
        return A3.m_2(outcome)
    }
}
