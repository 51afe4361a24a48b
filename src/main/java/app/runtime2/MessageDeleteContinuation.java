/*
 * Lets ProviderHub.deleteMessage resume: the resumed value is kept in result, label gets its sign
 * bit to signal re-entry, and deleteMessage is called again with this object.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MessageDeleteContinuation extends ContinuationImpl {
    public int label;
    public String L$0;
    public String L$1;
    public Object result;
    public final ProviderHub this$0;

    public MessageDeleteContinuation(ProviderHub providerHub, Continuation continuation) {
        super(continuation);
        this.this$0 = providerHub;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.deleteMessage(null, null, this);
    }
}
