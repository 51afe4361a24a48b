/*
 * Runs an install request as a two-argument suspend lambda: invoke builds a fresh copy through
 * create, binding the coroutine scope, then starts invokeSuspend. That step hands an
 * InstallCoroutine to the owner's permissionMode under the name "antigravity-install". The label
 * field records that the hand-off has begun, so a later resume only unwraps its outcome.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.runtime2

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

// SuspendLambda is internal to the standard library, hence the file-level suppression.
internal class AntigravityInstallJob(
    private val owner: AntigravityController,
    private val installTargets: Set<String>?,
    private val force: Boolean,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    /**
     * 0 before the first step and 1 once execute has been called; any other value makes
     * invokeSuspend throw.
     */
    private var label = 0
    /**
     * Set only by create; invokeSuspend casts it to CoroutineScope, so an instance not made by
     * create fails there.
     */
    private var scope: Any? = null

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val installTargets = this.installTargets
        val force = this.force
        @Suppress("UNCHECKED_CAST")
        val job = AntigravityInstallJob(owner, installTargets, force, completion as Continuation<Any?>)
        job.scope = value
        return job
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as AntigravityInstallJob).invokeSuspend(Result.success(Unit))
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
            val scope = this.scope as CoroutineScope
            val work = owner.permissionMode
            val job = InstallCoroutine(scope, owner, installTargets, force, null)
            // Set before execute so that, if it suspends, the resume takes the label-1 branch and
            // rethrows any failure instead of starting a second install.
            label = 1
            if (work.execute("antigravity-install", job, this) == coroutineSuspended) {
                return coroutineSuspended
            }
        }
        return Unit
    }
}
