/*
 * Coroutine body that queries adb's device state through the NsdRegistrar's ShellRunner,
 * preferring a known local port when there is one.
 */
package app.runtime2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import app.chat.ChatUtilsKt;

public final class AdbStateAction extends SuspendLambda implements Function1<Object, Object> {
    public final NsdRegistrar owner;

    public AdbStateAction(NsdRegistrar nsdRegistrar, Continuation continuation) {
        super(1, continuation);
        this.owner = nsdRegistrar;
    }

    @Override
    public final Continuation create(Continuation continuation) {
        return new AdbStateAction(owner, continuation);
    }

    @Override
    public final Object invoke(Object completion) {
        return ((AdbStateAction) create((Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object value;
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ChatUtilsKt.throwIfFailed(obj);
        ShellRunner config = owner.config;
        Object state = owner.stateFlow.getValue();
        // The port comes from the current stateFlow value when that value is a PortInfo; otherwise
        // it comes from the repository.
        PortInfo portInfo = state instanceof PortInfo ? (PortInfo) state : null;
        if (portInfo != null) {
            value = portInfo.getPort();
        } else {
            value = owner.repository.getPort();
            if (value == null) {
                // With no port from either source, the plain command queries adb's default device.
                return config.run(10L, "adb get-state");
            }
        }
        // For example, port 5555 gives "adb connect localhost:5555 >/dev/null 2>&1; adb -s
        // localhost:5555 get-state". Connect output is discarded, so only get-state writes output.
        String command = "adb connect localhost:" + value + " >/dev/null 2>&1; adb -s localhost:" + value + " get-state";
        return config.run(10L, command);
    }
}
