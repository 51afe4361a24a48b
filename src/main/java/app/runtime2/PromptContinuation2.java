/*
 * Carries ProviderRegistry.sendPrompt across a suspension: on resume it records the incoming value
 * in result, sets the sign bit of label to mark re-entry, and calls sendPrompt again with itself
 * as the continuation.
 */
package app.runtime2;

import com.dalvaro.andcode.core.api.PromptRequest;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PromptContinuation2 extends ContinuationImpl {
    public int label;
    public ProviderRegistry L$0;
    public String L$1;
    public PromptRequest L$2;
    public Object result;
    public final ProviderRegistry store;

    public PromptContinuation2(ProviderRegistry providerRegistry, Continuation continuation) {
        super(continuation);
        this.store = providerRegistry;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.store.sendPrompt(null, null, this);
    }
}
