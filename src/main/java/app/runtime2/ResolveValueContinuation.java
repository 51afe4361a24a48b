/*
 * Suspension state for ProviderHub.resolveValue that keeps label, result and the value string. A
 * resume records the incoming value, sets label's sign bit and re-enters resolveValue with itself.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResolveValueContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public String value;
    public final ProviderHub owner;

    public ResolveValueContinuation(ProviderHub providerHub, Continuation completion) {
        super(completion);
        this.owner = providerHub;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.resolveValue(null, this);
    }

}
