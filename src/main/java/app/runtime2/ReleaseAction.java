/*
 * Coroutine body that calls stop on the LocalRuntimeManager's runtimeLocator when that monitor
 * exists.
 */
package app.runtime2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import app.chat.ChatUtilsKt;

public final class ReleaseAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final LocalRuntimeManager bootstrap;

    public ReleaseAction(LocalRuntimeManager bootstrap, Continuation completion) {
        super(2, completion);
        this.bootstrap = bootstrap;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ReleaseAction(bootstrap, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // A fresh instance is built for each call, and its body's result is returned directly.
        return ((ReleaseAction) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ChatUtilsKt.throwIfFailed(obj);
        ProcessMonitor monitor = bootstrap.runtimeLocator;
        Unit unit;
        if (monitor != null) {
            monitor.stop();
            unit = Unit.INSTANCE;
        } else {
            // With no monitor, nothing is stopped and null comes back instead of Unit.INSTANCE.
            unit = null;
        }
        return unit;
    }
}
