/*
 * Resumes the static WorkspaceManager.timedWait for the manager in service. The incoming value is
 * kept in result, label gets its sign bit to mark a re-entry, and timedWait is called with the
 * manager and this object.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TimedWaitContinuation extends ContinuationImpl {
    public long J$0;
    public int label;
    public WorkspaceManager L$0;
    public ProcessOutput L$1;
    public Object result;
    public final WorkspaceManager service;

    public TimedWaitContinuation(WorkspaceManager workspaceManager, Continuation continuation) {
        super(continuation);
        this.service = workspaceManager;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return WorkspaceManager.timedWait(this.service, null, this);
    }
}
