/*
 * Continuation for ProcessManager.refresh; resuming stores the value in result, sets the sign bit
 * of label to flag re-entry, and calls refresh again with this object.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ServiceFlowContinuation extends ContinuationImpl {
    public int label;
    public ProcessManager L$0;
    public Object result;
    public final ProcessManager service;

    public ServiceFlowContinuation(ProcessManager processManager, Continuation continuation) {
        super(continuation);
        this.service = processManager;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.service.refresh(this);
    }
}
