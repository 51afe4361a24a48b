/*
 * Coroutine body that asks an AdbConnector's runner to execute a RuntimeEnvironmentLookup and
 * returns the Boolean it produces.
 */
package app.runtime2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import app.chat.ChatUtilsKt;
import app.dispatch.RuntimeEnvironmentLookup;

public final class AdbConnectorCheckContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AdbConnector connector;

    public AdbConnectorCheckContinuation(AdbConnector adbConnector, Continuation continuation) {
        super(2, continuation);
        this.connector = adbConnector;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new AdbConnectorCheckContinuation(connector, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Each call builds a fresh instance bound to the same connector and runs its body at once.
        // The scope argument goes unused.
        return ((AdbConnectorCheckContinuation) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ChatUtilsKt.throwIfFailed(value);
        AdbConnector adbConnector = connector;
        // The lookup gets the connector and kind 3. A non-Boolean result throws ClassCastException
        // here, and a null one throws NullPointerException on unboxing.
        Boolean b = (Boolean) adbConnector.runner.run(new RuntimeEnvironmentLookup(adbConnector, 3));
        return b.booleanValue();
    }
}
