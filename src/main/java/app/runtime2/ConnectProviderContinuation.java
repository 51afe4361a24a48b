/*
 * Suspension state for ProviderRegistry.connectProvider that saves the provider id, attempt count
 * and registry. Resuming stores the value, sets label's sign bit and calls connectProvider with
 * itself.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConnectProviderContinuation extends ContinuationImpl {
    public int attempt;
    public int label;
    public final ProviderRegistry owner;
    public Object result;
    public String providerId;
    public ProviderRegistry registry;

    public ConnectProviderContinuation(ProviderRegistry providerRegistry, Continuation continuation) {
        super(continuation);
        this.owner = providerRegistry;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.connectProvider(null, this);
    }
}
