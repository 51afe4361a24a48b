/*
 * Suspension state for NsdRegistrar.refreshState that holds label and result. Resuming calls
 * refreshState with 0 and itself.
 */
package app.runtime2;

public final class RefreshStateContinuation extends H3.c_2 {
    public int label;
    public final NsdRegistrar owner;
    public Object result;

    public RefreshStateContinuation(NsdRegistrar nsdRegistrar, F3.d_2 continuation) {
        super(continuation);
        this.owner = nsdRegistrar;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object state = this.owner.refreshState(0, this);
        // A suspended marker is returned as is; otherwise the result is wrapped in a new A3.m_2.
        if (state == G3.a_2.COROUTINE_SUSPENDED) {
            return state;
        }
        return new A3.m_2(state);
    }
}
