/*
 * Continuation for AntigravityProvider.fetchSession; on resume it saves the value in result, marks
 * label with the sign bit as a re-entry, and calls fetchSession again with itself.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class IdContinuation extends ContinuationImpl {
    public int label;
    public AntigravityProvider L$0;
    public Object result;
    public final AntigravityProvider service;

    public IdContinuation(AntigravityProvider antigravityProvider, Continuation continuation) {
        super(continuation);
        this.service = antigravityProvider;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.service.fetchSession(null, this);
    }
}
