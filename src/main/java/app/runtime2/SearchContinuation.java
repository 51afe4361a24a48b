/*
 * Continuation for ProviderRegistry.searchText: resuming stores the value in result, sets the sign
 * bit of label so searchText treats the call as a re-entry, and invokes searchText again with this
 * object.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SearchContinuation extends ContinuationImpl {
    public int label;
    public ProviderRegistry L$0;
    public String L$1;
    public String L$2;
    public Object result;
    public final ProviderRegistry this$0;

    public SearchContinuation(ProviderRegistry providerRegistry, Continuation continuation) {
        super(continuation);
        this.this$0 = providerRegistry;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.searchText(null, null, this);
    }
}
