/*
 * Coroutine body that stops the LocalRuntimeManager's runtimeLocator monitor if one is set.
 */
package app.runtime2;

import app.chat.ChatUtilsKt;

public final class CloseAction extends H3.i_2 implements O3.e_2 {
    public final LocalRuntimeManager bootstrap;

    public CloseAction(LocalRuntimeManager bootstrap, F3.d_2 completion) {
        super(2, completion);
        this.bootstrap = bootstrap;
    }

    @Override
    public final F3.d_2 create(Object obj, F3.d_2 continuation) {
        return new CloseAction(bootstrap, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // The body runs straight away on a fresh instance, and its result is returned.
        return ((CloseAction) create(scope, (F3.d_2) completion)).invokeSuspend(A3.A_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        G3.a_2 coroutineSuspended = G3.a_2.COROUTINE_SUSPENDED;
        ChatUtilsKt.throwIfFailed(obj);
        ProcessMonitor monitor = bootstrap.runtimeLocator;
        A3.A_2 unit;
        // A missing monitor yields null rather than A3.A_2.a, so the result shows whether stop was
        // called.
        if (monitor != null) {
            monitor.stop();
            unit = A3.A_2.a;
        } else {
            unit = null;
        }
        return unit;
    }
}
