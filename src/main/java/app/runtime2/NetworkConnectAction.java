/*
 * Coroutine body that stores a device id and payload as credentials in the AntigravityProvider's
 * store. It does all its work synchronously once invoked.
 */
package app.runtime2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import app.chat.ChatUtilsKt;

public final class NetworkConnectAction extends SuspendLambda implements Function2<Object, Object, Object> {

    public final AntigravityProvider link;
    public final String deviceId;
    public final String payload;

    public NetworkConnectAction(AntigravityProvider antigravityProvider, String deviceId, String payload, Continuation continuation) {
        super(2, continuation);
        this.link = antigravityProvider;
        this.deviceId = deviceId;
        this.payload = payload;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        String deviceId = this.deviceId;
        String payload = this.payload;
        // The scope value is ignored, and the copy keeps the same provider, device id and payload.
        return new NetworkConnectAction(link, deviceId, payload, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        NetworkConnectAction action = (NetworkConnectAction) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        // The caller always receives Unit.INSTANCE, whatever invokeSuspend returned.
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ChatUtilsKt.throwIfFailed(obj);
        // Nothing is caught around setCredentials, so any exception it throws reaches the caller
        // of invoke.
        link.store.setCredentials(deviceId, payload);
        return Unit.INSTANCE;
    }

}
