/*
 * Carries ProviderRegistry.setProviderApiKey across a suspension: resuming records the value in
 * result, sets the sign bit of label so the function sees a re-entry, and calls it again with this
 * object.
 */
package app.runtime2;

import java.util.Map;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProviderKeyContinuation extends ContinuationImpl {
    public int label;
    public ProviderRegistry L$0;
    public String L$1;
    public String L$2;
    public Map L$3;
    public Object result;
    public final ProviderRegistry store;

    public ProviderKeyContinuation(ProviderRegistry providerRegistry, Continuation continuation) {
        super(continuation);
        this.store = providerRegistry;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.store.setProviderApiKey(null, null, null, this);
    }
}
