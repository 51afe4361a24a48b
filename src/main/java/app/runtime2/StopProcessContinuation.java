/*
 * Suspension state for ProcessManager.stopProcess, holding the manager, label and result. A resume
 * sets label's sign bit and re-enters stopProcess with itself.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StopProcessContinuation extends ContinuationImpl {
    public int label;
    public ProcessManager manager;
    public final ProcessManager owner;
    public Object result;

    public StopProcessContinuation(ProcessManager processManager, Continuation completion) {
        super(completion);
        this.owner = processManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.stopProcess(null, this);
    }

}
