/*
 * Suspension state for ProcessManager.startProcess that holds only label and result. Resuming
 * stores the value, sets label's sign bit and calls startProcess with itself.
 */
package app.runtime2;

public final class StartProcessContinuation extends H3.c_2 {
    public int label;
    public final ProcessManager owner;
    public Object result;

    public StartProcessContinuation(ProcessManager processManager, F3.d_2 completion) {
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
