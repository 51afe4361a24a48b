/*
 * Carries a suspended ProcessManager.launch call. On resume, invokeSuspend stores the incoming
 * value in result, sets the sign bit of label so launch can tell a re-entry from a fresh call, and
 * re-enters launch with this object.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ServiceStateContinuation extends ContinuationImpl {
    public int label;
    public ProcessManager L$0;
    public String L$1;
    public PendingApproval L$2;
    public Object result;
    public final ProcessManager service;

    public ServiceStateContinuation(ProcessManager processManager, Continuation continuation) {
        super(continuation);
        this.service = processManager;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.service.launch(null, null, false, this);
    }
}
