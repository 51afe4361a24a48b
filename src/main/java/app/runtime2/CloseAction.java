/*
 * Coroutine body that stops the LocalRuntimeManager's runtimeLocator monitor if one is set.
 */
package app.runtime2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import app.chat.ChatUtilsKt;

public final class CloseAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final LocalRuntimeManager bootstrap;

    public CloseAction(LocalRuntimeManager bootstrap, Continuation completion) {
        super(2, completion);
        this.bootstrap = bootstrap;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new CloseAction(bootstrap, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // The body runs straight away on a fresh instance, and its result is returned.
        return ((CloseAction) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ChatUtilsKt.throwIfFailed(obj);
        ProcessMonitor monitor = bootstrap.runtimeLocator;
        Unit unit;
        // A missing monitor yields null rather than Unit.INSTANCE, so the result shows whether stop was
        // called.
        if (monitor != null) {
            monitor.stop();
            unit = Unit.INSTANCE;
        } else {
            unit = null;
        }
        return unit;
    }
}
