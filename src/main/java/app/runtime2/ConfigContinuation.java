/*
 * Lets ProviderHub.config resume after suspending: invokeSuspend keeps the resumed value in
 * result, marks label with its sign bit as a re-entry, and calls config again with itself.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConfigContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final ProviderHub this$0;

    public ConfigContinuation(ProviderHub providerHub, Continuation continuation) {
        super(continuation);
        this.this$0 = providerHub;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.config(this);
    }
}
