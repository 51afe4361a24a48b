/*
 * Suspension state for ProviderRegistry.exchangeCode that saves the provider id, code and
 * registry. A resume stores the value, sets label's sign bit and calls exchangeCode again with
 * itself.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ExchangeCodeContinuation extends ContinuationImpl {
    public String code;
    public String providerId;
    public int label;
    public final ProviderRegistry owner;
    public Object result;
    public ProviderRegistry registry;

    public ExchangeCodeContinuation(ProviderRegistry providerRegistry, Continuation continuation) {
        super(continuation);
        this.owner = providerRegistry;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.exchangeCode(null, null, this);
    }
}
