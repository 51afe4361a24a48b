/*
 * Resumption object for ProviderRegistry.session: on resume it records the incoming value in
 * result, sets the sign bit of label so session knows it is re-entered, and calls session again
 * with itself.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SessionLoadContinuation extends ContinuationImpl {
    public int label;
    public ProviderRegistry L$0;
    public String L$1;
    public Object result;
    public final ProviderRegistry store;

    public SessionLoadContinuation(ProviderRegistry providerRegistry, Continuation continuation) {
        super(continuation);
        this.store = providerRegistry;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.store.session(null, this);
    }
}
