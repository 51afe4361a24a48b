/*
 * Wraps one call to syncConnection on the given ProviderAuthViewModel2 as a two-argument coroutine
 * lambda that can be launched in a CoroutineScope. The body has no suspension point.
 */
package app.settings2;

import app.chat.ChatUtilsKt;
import app.settings.ProviderAuthViewModel2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class RuntimeStartCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ProviderAuthViewModel2 $runtime;

    public RuntimeStartCoroutine(ProviderAuthViewModel2 providerAuthViewModel2, Continuation continuation) {
        super(2, continuation);
        this.$runtime = providerAuthViewModel2;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each launch gets a new instance bound to the new continuation, carrying the same view
        // model.
        return new RuntimeStartCoroutine(this.$runtime, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Runs the body right away on the new instance and returns Unit without looking at what
        // invokeSuspend returned.
        RuntimeStartCoroutine coroutine = (RuntimeStartCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // The resume value goes through throwIfFailed first; syncConnection then runs once.
        ChatUtilsKt.throwIfFailed(obj);
        this.$runtime.syncConnection();
        return Unit.INSTANCE;
    }
}
