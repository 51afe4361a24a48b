/*
 * Suspension state for ProviderRegistry.providerAuthMethods. Each resume stores the incoming
 * value, sets label's sign bit and calls providerAuthMethods with only this object.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProviderAuthMethodsContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public ProviderRegistry registry;
    public final ProviderRegistry owner;

    public ProviderAuthMethodsContinuation(ProviderRegistry providerRegistry, Continuation completion) {
        super(completion);
        this.owner = providerRegistry;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.providerAuthMethods(this);
    }
}
