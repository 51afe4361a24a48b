/*
 * Coroutine body run for each RuntimeStatus value. It reposts the service's notification and, once
 * the runtime reports ready, clears the service's retry bookkeeping.
 */
package app.runtime2;

import android.app.NotificationManager;
import app.chat.ChatUtilsKt;
import app.runtime.RuntimeReadyEvent;
import app.runtime.RuntimeStatus;
import com.dalvaro.andcode.runtime.local.LocalRuntimeService;

public final class NotificationAction extends H3.i_2 implements O3.e_2 {
    public Object event;
    public final LocalRuntimeService service;

    public NotificationAction(LocalRuntimeService service, F3.d_2 completion) {
        super(2, completion);
        this.service = service;
    }

    @Override
    public final F3.d_2 create(Object obj, F3.d_2 continuation) {
        NotificationAction action = new NotificationAction(service, continuation);
        action.event = obj;
        // The emitted value is kept in event so the new instance can read it in invokeSuspend.
        return action;
    }

    @Override
    public final Object invoke(Object status, Object completion) {
        NotificationAction action = (NotificationAction) create(status, (F3.d_2) completion);
        A3.A_2 unit = A3.A_2.a;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        G3.a_2 coroutineSuspended = G3.a_2.COROUTINE_SUSPENDED;
        ChatUtilsKt.throwIfFailed(obj);
        // This cast throws ClassCastException if anything other than a RuntimeStatus is emitted.
        RuntimeStatus event = (RuntimeStatus) this.event;
        LocalRuntimeService service = this.service;
        // Posting again under the same id, 4107, replaces the earlier notification instead of
        // adding a second one.
        service.getSystemService(NotificationManager.class).notify(4107, service.buildNotification(event));
        if (event instanceof RuntimeReadyEvent) {
            // Only a RuntimeReadyEvent zeroes retryCount and lastSentAt; other statuses leave them
            // unchanged.
            NotificationState state = service.notificationState;
            state.retryCount = 0;
            state.lastSentAt = 0L;
        }
        return A3.A_2.a;
    }
}
