/*
 * Carries ProcessManager.stopProcess across a suspension: resuming records the value in result,
 * sets the sign bit of label to flag re-entry, and calls stopProcess again with this object.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class NamedContinuation extends ContinuationImpl {
    public int label;
    public ProcessManager L$0;
    public String L$1;
    public Object result;
    public final ProcessManager service;

    public NamedContinuation(ProcessManager processManager, Continuation continuation) {
        super(continuation);
        this.service = processManager;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.service.stopProcess(null, this);
    }
}
