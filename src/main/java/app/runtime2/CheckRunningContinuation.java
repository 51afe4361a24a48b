/*
 * Suspension state for LocalRuntimeManager.checkRunning. Besides label and result, it holds an
 * Mutex state and two manager references.
 */
package app.runtime2;

import app.compose.MangledComposablesKt;
import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

public final class CheckRunningContinuation extends ContinuationImpl {
    public LocalRuntimeManager bootstrap;
    public int label;
    public final LocalRuntimeManager owner;
    public Object result;
    public Mutex state;
    public LocalRuntimeManager runtime;

    public CheckRunningContinuation(LocalRuntimeManager bootstrap, Continuation completion) {
        super(completion);
        this.owner = bootstrap;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object checkRunning = owner.checkRunning(this);
        // A suspended marker passes through unchanged, and any finished result is wrapped in a new
        // Result.
        if (checkRunning == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return checkRunning;
        }
        return MangledComposablesKt.boxResult(checkRunning);
    }
}
