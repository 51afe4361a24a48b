/*
 * Suspension state for NsdRegistrar.refreshState that holds label and result. Resuming calls
 * refreshState with 0 and itself.
 */
package app.runtime2;

import app.compose.MangledComposablesKt;
import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RefreshStateContinuation extends ContinuationImpl {
    public int label;
    public final NsdRegistrar owner;
    public Object result;

    public RefreshStateContinuation(NsdRegistrar nsdRegistrar, Continuation continuation) {
        super(continuation);
        this.owner = nsdRegistrar;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object state = this.owner.refreshState(0, this);
        // A suspended marker is returned as is; otherwise the result is wrapped in a new Result.
        if (state == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return state;
        }
        return MangledComposablesKt.boxResult(state);
    }
}
