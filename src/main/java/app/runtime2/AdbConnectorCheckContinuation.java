/*
 * Coroutine body that asks an AdbConnector's runner to execute a RuntimeEnvironmentLookup and
 * returns the Boolean it produces.
 */
package app.runtime2;

import app.chat.ChatUtilsKt;
import app.dispatch.RuntimeEnvironmentLookup;

public final class AdbConnectorCheckContinuation extends H3.i_2 implements O3.e_2 {
    public final AdbConnector connector;

    public AdbConnectorCheckContinuation(AdbConnector adbConnector, F3.d_2 continuation) {
        super(2, continuation);
        this.connector = adbConnector;
    }

    @Override
    public final F3.d_2 create(Object value, F3.d_2 completion) {
        return new AdbConnectorCheckContinuation(connector, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Each call builds a fresh instance bound to the same connector and runs its body at once.
        // The scope argument goes unused.
        return ((AdbConnectorCheckContinuation) create(scope, (F3.d_2) completion)).invokeSuspend(A3.A_2.a);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        G3.a_2 coroutineSuspended = G3.a_2.COROUTINE_SUSPENDED;
        ChatUtilsKt.throwIfFailed(value);
        AdbConnector adbConnector = connector;
        // The lookup gets the connector and kind 3. A non-Boolean result throws ClassCastException
        // here, and a null one throws NullPointerException on unboxing.
        Boolean b = (Boolean) adbConnector.runner.run(new RuntimeEnvironmentLookup(adbConnector, 3));
        return b.booleanValue();
    }
}
