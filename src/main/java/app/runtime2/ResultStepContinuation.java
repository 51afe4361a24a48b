/*
 * Resumes ProviderHub.resolveStep: the incoming value is stored in result, label gets its sign bit
 * as the re-entry flag, and resolveStep is called again with itself.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResultStepContinuation extends ContinuationImpl {
    public int label;
    public String L$0;
    public Object result;
    public final ProviderHub this$0;

    public ResultStepContinuation(ProviderHub providerHub, Continuation continuation) {
        super(continuation);
        this.this$0 = providerHub;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.resolveStep(null, this);
    }
}
