/*
 * Coroutine body that calls stop on the LocalRuntimeManager's runtimeLocator when that monitor
 * exists.
 */
package app.runtime2;

import app.chat.ChatUtilsKt;

public final class ReleaseAction extends H3.i_2 implements O3.e_2 {
    public final LocalRuntimeManager bootstrap;

    public ReleaseAction(LocalRuntimeManager bootstrap, F3.d_2 completion) {
        super(2, completion);
        this.bootstrap = bootstrap;
    }

    @Override
    public final F3.d_2 create(Object obj, F3.d_2 continuation) {
        return new ReleaseAction(bootstrap, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // A fresh instance is built for each call, and its body's result is returned directly.
        return ((ReleaseAction) create(scope, (F3.d_2) completion)).invokeSuspend(A3.A_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        G3.a_2 coroutineSuspended = G3.a_2.COROUTINE_SUSPENDED;
        ChatUtilsKt.throwIfFailed(obj);
        ProcessMonitor monitor = bootstrap.runtimeLocator;
        A3.A_2 unit;
        if (monitor != null) {
            monitor.stop();
            unit = A3.A_2.a;
        } else {
            // With no monitor, nothing is stopped and null comes back instead of A3.A_2.a.
            unit = null;
        }
        return unit;
    }
}
