/*
 * Suspension state for the static LocalRuntimeManager.ensureInstalled. Besides label and result,
 * it holds the connector and two LocalRuntimeManager references.
 */
package app.runtime2;

public final class EnsureInstalledContinuation extends H3.c_2 {
    public LocalRuntimeManager bootstrap;
    public AdbConnector connector;
    public int label;
    public LocalRuntimeManager runtime;
    public Object result;
    public final LocalRuntimeManager owner;

    public EnsureInstalledContinuation(LocalRuntimeManager bootstrap, F3.d_2 completion) {
        super(completion);
        this.owner = bootstrap;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object ensureInstalled = LocalRuntimeManager.ensureInstalled(owner, this);
        // A COROUTINE_SUSPENDED marker passes straight through. Any other outcome is wrapped in a
        // new A3.m_2 before it is returned.
        if (ensureInstalled == G3.a_2.COROUTINE_SUSPENDED) {
            return ensureInstalled;
        }
        return new A3.m_2(ensureInstalled);
    }
}
