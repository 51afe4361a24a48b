/*
 * Suspension state for ProviderHub.completeProviderOAuth that saves the provider id, redirect URI
 * and retry count. Resuming sets label's sign bit and calls completeProviderOAuth with itself.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CompleteProviderOAuthContinuation extends ContinuationImpl {
    public int label;
    public final ProviderHub owner;
    public Object result;
    public String providerId;
    public String redirectUri;
    public int retryCount;

    public CompleteProviderOAuthContinuation(ProviderHub providerHub, Continuation completion) {
        super(completion);
        this.owner = providerHub;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.completeProviderOAuth(null, 0, null, this);
    }

}
