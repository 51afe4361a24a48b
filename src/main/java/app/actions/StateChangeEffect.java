/*
 * Reacts to a runtime status only when active is true. A ready status triggers onReady on every
 * run. An error or stopped status triggers onFinished at most once, guarded by the finishedHandled
 * flag that persists across runs. create rebuilds the effect with the same captured values for a
 * new completion, and invoke runs it through invokeSuspend.
 */
package app.actions;

import app.runtime.RuntimeErrorEvent;
import app.runtime.RuntimeReadyEvent;
import app.runtime.RuntimeStatus;
import app.runtime.RuntimeStoppedEvent;

public final class StateChangeEffect extends H3.i_2 implements O3.e_2 {
    public final boolean active;

    public final RuntimeStatus status;

    public final O3.a_2 onReady;

    public final O3.a_2 onFinished;

    /**
     * Persistent flag: once it reads true, later error or stopped statuses skip onFinished until
     * something outside resets it.
     */
    public final S.Z_2 finishedHandled;

    public StateChangeEffect(boolean active, RuntimeStatus status, O3.a_2 onReady, O3.a_2 onFinished, S.Z_2 finishedHandled, F3.d_2 completion) {
        this.active = active;
        this.status = status;
        this.onReady = onReady;
        this.onFinished = onFinished;
        this.finishedHandled = finishedHandled;
        super(2, completion);
    }

    @Override
    public final F3.d_2 create(Object value, F3.d_2 completion) {
        return new StateChangeEffect(this.active, this.status, this.onReady, this.onFinished, this.finishedHandled, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((StateChangeEffect) create((Z3.B_2) scope, (F3.d_2) completion)).invokeSuspend(A3.A_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        G3.a_2 suspended = G3.a_2.COROUTINE_SUSPENDED;
        g3.b_2.I(result);
        // An inactive effect ignores every status, the ready status included.
        if (!this.active) {
            return A3.A_2.a;
        }
        RuntimeStatus runtimeStatus = this.status;
        if (runtimeStatus instanceof RuntimeReadyEvent) {
            this.onReady.invoke();
        } else if (runtimeStatus instanceof RuntimeErrorEvent || (runtimeStatus instanceof RuntimeStoppedEvent)) {
            // The finish callback runs only once per stored flag.
            S.Z_2 handled = this.finishedHandled;
            if (!((Boolean) handled.getValue()).booleanValue()) {
                // The flag is set before the callback runs, so a callback that throws or re-enters
                // still will not trigger onFinished again.
                handled.setValue(Boolean.TRUE);
                this.onFinished.invoke();
            }
        }
        return A3.A_2.a;
    }
}
