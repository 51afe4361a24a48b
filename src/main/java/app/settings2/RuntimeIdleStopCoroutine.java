/*
 * Wraps one call to the onRefresh function of a ClaudeSettingsActions as a coroutine lambda that
 * finishes without suspending.
 */
package app.settings2;

import app.chat.ChatUtilsKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class RuntimeIdleStopCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ClaudeSettingsActions $actions;

    public RuntimeIdleStopCoroutine(ClaudeSettingsActions claudeSettingsActions, Continuation continuation) {
        super(2, continuation);
        this.$actions = claudeSettingsActions;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each launch gets a new instance that carries the same actions object.
        return new RuntimeIdleStopCoroutine(this.$actions, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Runs the body at once and returns Unit whatever invokeSuspend returned.
        RuntimeIdleStopCoroutine coroutine = (RuntimeIdleStopCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ChatUtilsKt.throwIfFailed(obj);
        // Runs only after throwIfFailed has accepted the resume value; onRefresh is invoked once
        // and its result is ignored.
        this.$actions.getOnRefresh().invoke();
        return Unit.INSTANCE;
    }
}
