/*
 * Resumes NsdRegistrar.awaitReady: the resumed value goes into result, label gets its sign bit,
 * and awaitReady is re-entered with this object. A COROUTINE_SUSPENDED return passes through
 * untouched, and any finished value is wrapped in kotlin.Result for the caller.
 */
package app.runtime2;

import app.compose.MangledComposablesKt;
import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResultContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final NsdRegistrar this$0;

    public ResultContinuation(NsdRegistrar nsdRegistrar, Continuation continuation) {
        super(continuation);
        this.this$0 = nsdRegistrar;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object awaitReady = this.this$0.awaitReady(this);
        if (awaitReady == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return awaitReady;
        }
        return MangledComposablesKt.boxResult(awaitReady);
    }
}
