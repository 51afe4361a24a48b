/*
 * Suspension state for ProcessManager.startProcess that holds only label and result. Resuming
 * stores the value, sets label's sign bit and calls startProcess with itself.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StartProcessContinuation extends ContinuationImpl {
    public int label;
    public final ProcessManager owner;
    public Object result;

    public StartProcessContinuation(ProcessManager processManager, Continuation completion) {
        super(completion);
        this.owner = processManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.startProcess(this);
    }

}
