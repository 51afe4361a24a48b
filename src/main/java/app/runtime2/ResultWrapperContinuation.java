/*
 * Resumes LocalRuntimeManager.checkRunning (check, update, start) and adapts its answer: a COROUTINE_SUSPENDED marker
 * passes straight through so the caller keeps waiting, and any other value is wrapped in a
 * kotlin.Result.
 */
package app.runtime2;

import app.compose.MangledComposablesKt;
import kotlinx.coroutines.channels.ChannelSegment;
import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResultWrapperContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public ChannelSegment source;
    public Object outcome;
    public final LocalRuntimeManager this$0;

    public ResultWrapperContinuation(LocalRuntimeManager localRuntimeManager, Continuation continuation) {
        super(continuation);
        this.this$0 = localRuntimeManager;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        // The resumed value goes into outcome, not result; label gets its sign bit so
        // checkAndUpdate sees a re-entry.
        this.outcome = obj;
        this.label |= Integer.MIN_VALUE;
        Object checkAndUpdate = this.this$0.checkRunning(this);
        if (checkAndUpdate == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return checkAndUpdate;
        }
        return MangledComposablesKt.boxResult(checkAndUpdate);
    }
}
