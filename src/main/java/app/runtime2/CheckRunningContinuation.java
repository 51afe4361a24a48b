/*
 * Suspension state for LocalRuntimeManager.checkRunning. Besides label and result, it holds an
 * i4.a_2 state and two manager references.
 */
package app.runtime2;

public final class CheckRunningContinuation extends H3.c_2 {
    public LocalRuntimeManager bootstrap;
    public int label;
    public final LocalRuntimeManager owner;
    public Object result;
    public i4.a_2 state;
    public LocalRuntimeManager runtime;

    public CheckRunningContinuation(LocalRuntimeManager bootstrap, F3.d_2 completion) {
        super(completion);
        this.owner = bootstrap;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object checkRunning = owner.checkRunning(this);
        // A suspended marker passes through unchanged, and any finished result is wrapped in a new
        // A3.m_2.
        if (checkRunning == G3.a_2.COROUTINE_SUSPENDED) {
            return checkRunning;
        }
        return new A3.m_2(checkRunning);
    }
}
