/*
 * Re-enters ProviderHub.configProviders after a suspension, storing the resumed value in result
 * and flagging the re-entry through the sign bit of label before passing itself back.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProvidersContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final ProviderHub this$0;

    public ProvidersContinuation(ProviderHub providerHub, Continuation continuation) {
        super(continuation);
        this.this$0 = providerHub;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.configProviders(this);
    }
}
