/*
 * Suspension state for ProcessManager.awaitExit. The owner is fixed at construction, while
 * manager, label and result change between resumptions.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AwaitExitContinuation extends ContinuationImpl {
    public ProcessManager manager;
    public int label;
    public Object result;
    public final ProcessManager owner;

    public AwaitExitContinuation(ProcessManager processManager, Continuation completion) {
        super(completion);
        this.owner = processManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit is set on label before awaitExit is re-entered with this object.
        this.label |= Integer.MIN_VALUE;
        return owner.awaitExit(this);
    }

}
