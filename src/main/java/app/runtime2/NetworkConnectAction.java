/*
 * Coroutine body that stores a device id and payload as credentials in the AntigravityProvider's
 * store. It does all its work synchronously once invoked.
 */
package app.runtime2;

import app.chat.ChatUtilsKt;

public final class NetworkConnectAction extends H3.i_2 implements O3.e_2 {

    public final AntigravityProvider link;
    public final String deviceId;
    public final String payload;

    public NetworkConnectAction(AntigravityProvider antigravityProvider, String deviceId, String payload, F3.d_2 continuation) {
        super(2, continuation);
        this.link = antigravityProvider;
        this.deviceId = deviceId;
        this.payload = payload;
    }

    @Override
    public final F3.d_2 create(Object value, F3.d_2 continuation) {
        String deviceId = this.deviceId;
        String payload = this.payload;
        // The scope value is ignored, and the copy keeps the same provider, device id and payload.
        return new NetworkConnectAction(link, deviceId, payload, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        NetworkConnectAction action = (NetworkConnectAction) create(scope, (F3.d_2) completion);
        A3.A_2 unit = A3.A_2.a;
        action.invokeSuspend(unit);
        // The caller always receives A3.A_2.a, whatever invokeSuspend returned.
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        G3.a_2 coroutineSuspended = G3.a_2.COROUTINE_SUSPENDED;
        ChatUtilsKt.throwIfFailed(obj);
        // Nothing is caught around setCredentials, so any exception it throws reaches the caller
        // of invoke.
        link.store.setCredentials(deviceId, payload);
        return A3.A_2.a;
    }

}
