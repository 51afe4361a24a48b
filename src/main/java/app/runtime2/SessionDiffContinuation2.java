/*
 * Carries ProviderRegistry.sessionDiff, a three-argument suspend call, across a suspension.
 * Resuming stores the value in result, sets the sign bit of label as the re-entry flag, and calls
 * sessionDiff again with itself.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SessionDiffContinuation2 extends ContinuationImpl {
    public int label;
    public ProviderRegistry L$0;
    public String L$1;
    public String L$2;
    public String L$3;
    public Object result;
    public final ProviderRegistry store;

    public SessionDiffContinuation2(ProviderRegistry providerRegistry, Continuation continuation) {
        super(continuation);
        this.store = providerRegistry;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.store.sessionDiff(null, null, null, this);
    }
}
