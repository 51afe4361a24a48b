/*
 * Resumes the static WorkspaceManager.processWait for the manager held in service. The resumed
 * value is kept in result, the sign bit of label is set so processWait sees a re-entry, and
 * processWait is called again with this object.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProcessWaitContinuation extends ContinuationImpl {
    public long J$0;
    public int label;
    public WorkspaceManager L$0;
    public ProcessOutput L$1;
    public Process L$2;
    public Object result;
    public final WorkspaceManager service;

    public ProcessWaitContinuation(WorkspaceManager workspaceManager, Continuation continuation) {
        super(continuation);
        this.service = workspaceManager;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return WorkspaceManager.processWait(this.service, null, this);
    }
}
