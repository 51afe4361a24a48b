/*
 * Suspension state for ProviderHub.authorizeProvider. It carries the provider name, parameters map
 * and attempt count across resumptions.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import java.util.Map;

public final class AuthorizeProviderContinuation extends ContinuationImpl {
    public int attempt;
    public int label;
    public Map parameters;
    public final ProviderHub owner;
    public Object result;
    public String provider;

    public AuthorizeProviderContinuation(ProviderHub providerHub, Continuation completion) {
        super(completion);
        this.owner = providerHub;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The resumed value is kept in result and label's sign bit is set before authorizeProvider
        // is called again with this object.
        return owner.authorizeProvider(null, 0, null, this);
    }

}
