/*
 * Coroutine body run for each RuntimeStatus value. It reposts the service's notification and, once
 * the runtime reports ready, clears the service's retry bookkeeping.
 */
package app.runtime2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import android.app.NotificationManager;
import app.chat.ChatUtilsKt;
import app.runtime.RuntimeReadyEvent;
import app.runtime.RuntimeStatus;
import com.dalvaro.andcode.runtime.local.LocalRuntimeService;

public final class NotificationAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object event;
    public final LocalRuntimeService service;

    public NotificationAction(LocalRuntimeService service, Continuation completion) {
        super(2, completion);
        this.service = service;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        NotificationAction action = new NotificationAction(service, continuation);
        action.event = obj;
        // The emitted value is kept in event so the new instance can read it in invokeSuspend.
        return action;
    }

    @Override
    public final Object invoke(Object status, Object completion) {
        NotificationAction action = (NotificationAction) create(status, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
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
        return Unit.INSTANCE;
    }
}
