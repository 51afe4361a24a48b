/*
 * Drives the resumption of LocalRuntimeManager.performUpdate. After recording the resumed value
 * and setting the sign bit of label, it calls performUpdate with itself. The COROUTINE_SUSPENDED
 * marker is returned as is.
 */
package app.runtime2;

import app.compose.MangledComposablesKt;
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata;
import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MetadataContinuation extends ContinuationImpl {
    public Object L$0;
    public Object L$1;
    public Object L$2;
    public Object result;
    public int label;
    public final LocalRuntimeManager this$0;
    public String id;
    public LocalRuntimeMetadata metadata;

    public MetadataContinuation(LocalRuntimeManager localRuntimeManager, Continuation continuation) {
        super(continuation);
        this.this$0 = localRuntimeManager;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object performUpdate = this.this$0.performUpdate(this);
        if (performUpdate == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return performUpdate;
        }
        // Wrapping happens only on completion, so the waiting caller gets a kotlin.Result around a
        // finished value and never around the suspension marker.
        return MangledComposablesKt.boxResult(performUpdate);
    }
}
